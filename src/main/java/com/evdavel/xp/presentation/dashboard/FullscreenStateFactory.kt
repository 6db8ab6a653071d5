/*
 * Creates a new observable fullscreen flag on each call, and that flag starts as false.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object FullscreenStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
