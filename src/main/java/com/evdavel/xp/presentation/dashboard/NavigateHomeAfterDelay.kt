/*
 * Waits 100 milliseconds without blocking, then calls onNavigateToHome.
 */
package com.evdavel.xp.presentation.dashboard

import kotlinx.coroutines.delay

private suspend fun navigateHomeAfterDelay(onNavigateToHome: () -> Unit) {
    delay(100)
    onNavigateToHome()
}
