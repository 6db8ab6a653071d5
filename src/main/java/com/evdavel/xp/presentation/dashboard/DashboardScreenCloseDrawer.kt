/*
 * A suspending action that closes the drawer and returns once DrawerState.close has finished
 * animating it shut.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class DashboardScreenCloseDrawer(
    private val drawerState: DrawerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        drawerState.close()
    }
}
