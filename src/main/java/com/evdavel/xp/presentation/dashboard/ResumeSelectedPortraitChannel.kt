/*
 * Replays the channel currently held in the shared selection state by passing it, together with
 * that state, to the playback helper. When no channel is selected, the lookup returns null and the
 * callback does nothing.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.runtime.MutableState
import com.evdavel.xp.domain.models.LiveChannel
import com.evdavel.xp.presentation.player.PlayerViewModel

internal class ResumeSelectedPortraitChannel(
    private val selectedChannelState: MutableState<LiveChannel?>,
    private val playerViewModel: PlayerViewModel,
    private val viewModel: DashboardViewModel,
) : () -> Unit {
    override fun invoke() {
        dashboardScreenGetSelectedChannel(selectedChannelState)?.let { channel ->
            dashboardScreenStartChannelPlayback(
                playerViewModel = playerViewModel,
                viewModel = viewModel,
                selectedChannelState = selectedChannelState,
                channel = channel,
            )
        }
    }
}
