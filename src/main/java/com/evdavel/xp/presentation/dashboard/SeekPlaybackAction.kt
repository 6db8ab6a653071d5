/*
 * Callback that passes a Long seek position unchanged to the player view model's seekTo.
 */
package com.evdavel.xp.presentation.dashboard

import com.evdavel.xp.presentation.player.PlayerViewModel

internal class SeekPlaybackAction(
    private val playerViewModel: PlayerViewModel
) : (Long) -> Unit {
    override fun invoke(position: Long) {
        playerViewModel.seekTo(position)
    }
}
