/*
 * A menu action that starts closing the drawer and then navigates to the privacy screen.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DashboardScreenNavigateToPrivacy(
    private val scope: CoroutineScope,
    private val onNavigateToPrivacy: () -> Unit,
    private val drawerState: DrawerState,
) : Function0<Unit> {
    override fun invoke() {
        // launch does not wait, so navigation starts while the drawer is still closing.
        scope.launch { drawerState.close() }
        onNavigateToPrivacy()
    }
}
