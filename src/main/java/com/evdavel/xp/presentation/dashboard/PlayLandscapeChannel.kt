package com.evdavel.xp.presentation.dashboard

import androidx.compose.runtime.MutableState
import com.evdavel.xp.domain.models.LiveChannel
import com.evdavel.xp.presentation.player.PlayerViewModel

internal class PlayLandscapeChannel(
    private val playerViewModel: PlayerViewModel,
    private val viewModel: DashboardViewModel,
    private val selectedChannelState: MutableState<LiveChannel?>,
) : (LiveChannel) -> Unit {
    /**
     * Only starts playback. Unlike MovieGridItemClick, this does not check the section or switch to
     * fullscreen.
     */
    override fun invoke(channel: LiveChannel) {
        dashboardScreenStartChannelPlayback(playerViewModel, viewModel, selectedChannelState, channel)
    }
}
