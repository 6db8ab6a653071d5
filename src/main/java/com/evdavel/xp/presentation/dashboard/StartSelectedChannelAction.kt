/*
 * Starts playback of the channel that is currently in the selected-channel state. It does this by
 * handing that channel, along with both view models and the state, to
 * dashboardScreenStartChannelPlayback.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.runtime.MutableState

import com.evdavel.xp.domain.models.LiveChannel
import com.evdavel.xp.presentation.player.PlayerViewModel

internal class StartSelectedChannelAction(
    private val selectedChannel: MutableState<LiveChannel?>,
    private val playerViewModel: PlayerViewModel,
    private val viewModel: DashboardViewModel
) : () -> Unit {
    override fun invoke() {
        // The state is read when the callback runs, so a later selection is used; when nothing is
        // selected, nothing happens.
        selectedChannel.value?.let { channel ->
            dashboardScreenStartChannelPlayback(playerViewModel, viewModel, selectedChannel, channel)
        }
    }
}
