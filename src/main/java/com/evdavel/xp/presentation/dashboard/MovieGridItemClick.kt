/*
 * Handles a tap on a grid item. In the SERIES section it loads that item's series details instead
 * of playing, unless the credentials mark the account as direct-stream. In every other case it
 * starts channel playback, switches fullscreen on and requests landscape orientation.
 */
package com.evdavel.xp.presentation.dashboard

import android.app.Activity
import androidx.compose.runtime.MutableState
import com.evdavel.xp.domain.models.LiveChannel
import com.evdavel.xp.presentation.player.PlayerViewModel

internal class MovieGridItemClick(
    private val viewModel: DashboardViewModel,
    private val activity: Activity?,
    private val playerViewModel: PlayerViewModel,
    private val selectedChannelState: MutableState<LiveChannel?>,
    private val isFullscreenState: MutableState<Boolean>,
) : (LiveChannel) -> Unit {
    override fun invoke(movie: LiveChannel) {
        // A null credentials object or a null flag counts as not direct, because only an exact
        // true passes this check.
        val isDirect = viewModel.credentials?.isDirectStream == true
        if (viewModel.currentSection == "SERIES" && !isDirect) {
            viewModel.loadSeriesDetails(movie.streamId)
        } else {
            dashboardScreenStartChannelPlayback(
                playerViewModel = playerViewModel,
                viewModel = viewModel,
                selectedChannelState = selectedChannelState,
                channel = movie,
            )
            dashboardScreenSetFullscreen(isFullscreenState, true)
            activity?.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }
}
