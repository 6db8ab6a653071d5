/*
 * Stops the player first, then clears the loaded series details from the dashboard view model.
 */
package com.evdavel.xp.presentation.dashboard

import com.evdavel.xp.presentation.player.PlayerViewModel

internal class StopSeriesPlayback(
    private val playerViewModel: PlayerViewModel,
    private val viewModel: DashboardViewModel,
) : () -> Unit {
    override fun invoke() {
        playerViewModel.stopPlayback()
        viewModel.clearSeriesDetails()
    }
}
