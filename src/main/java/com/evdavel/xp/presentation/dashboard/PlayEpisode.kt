/*
 * Starts an episode in the player as a series stream using the dashboard's credentials, then
 * switches fullscreen on and requests landscape orientation.
 */
package com.evdavel.xp.presentation.dashboard

import android.app.Activity
import androidx.compose.runtime.MutableState
import com.evdavel.xp.domain.models.Episode
import com.evdavel.xp.presentation.player.PlayerViewModel

internal class PlayEpisode(
    private val playerViewModel: PlayerViewModel,
    private val viewModel: DashboardViewModel,
    private val activity: Activity?,
    private val isFullscreenState: MutableState<Boolean>,
) : (Episode) -> Unit {
    override fun invoke(episode: Episode) {
        // An episode without an id falls back to its episode number as text, so 3 becomes "3". A
        // missing container extension defaults to mp4.
        playerViewModel.loadStream(
            episode.id ?: episode.episodeNum.toString(),
            "series",
            null,
            viewModel.credentials,
            episode.containerExtension ?: "mp4",
        )
        dashboardScreenSetFullscreen(isFullscreenState, true)
        activity?.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
}
