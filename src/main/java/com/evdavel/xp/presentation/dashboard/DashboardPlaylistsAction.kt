/*
 * Closes the drawer and navigates to playlists when called as a plain callback.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DashboardPlaylistsAction(
    private val scope: CoroutineScope,
    private val onNavigateToPlaylists: () -> Unit,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            drawerState.close()
        }
        // Runs right away, without waiting for the launched close animation to finish.
        onNavigateToPlaylists()
    }
}
