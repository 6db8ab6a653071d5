/*
 * A menu action that starts closing the drawer and then navigates to the settings screen.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DashboardScreenNavigateToSettings(
    private val scope: CoroutineScope,
    private val onNavigateToSettings: () -> Unit,
    private val drawerState: DrawerState,
) : Function0<Unit> {
    override fun invoke() {
        // launch returns at once, so the callback below runs while the close animation is still in
        // progress.
        scope.launch { drawerState.close() }
        onNavigateToSettings()
    }
}
