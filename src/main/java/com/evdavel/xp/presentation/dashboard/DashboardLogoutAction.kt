/*
 * Logs the user out as a plain callback: one coroutine closes the drawer, stops playback, waits
 * briefly, logs out and then calls onLogout.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.material3.DrawerState
import com.evdavel.xp.presentation.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class DashboardLogoutAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val playerViewModel: PlayerViewModel,
    private val viewModel: DashboardViewModel,
    private val onLogout: () -> Unit
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // close() suspends until the drawer is shut, so every later step waits for it.
            drawerState.close()
            playerViewModel.stopPlayback()
            // Give the player a moment to release before logging out
            delay(100)
            viewModel.logout()
            // Runs last, after logout() returns.
            onLogout()
        }
    }
}
