package com.evdavel.xp.presentation.dashboard

import android.app.Activity
import android.content.pm.ActivityInfo

import androidx.compose.runtime.MutableState

import com.evdavel.xp.presentation.player.PlayerViewModel

internal class ExitFullscreenAction(
    private val viewModel: DashboardViewModel,
    private val playerViewModel: PlayerViewModel,
    private val activity: Activity?,
    private val isFullscreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only movies and series stop on exit; other sections keep playing.
        if (viewModel.currentSection == "MOVIES" || viewModel.currentSection == "SERIES") {
            playerViewModel.stopPlayback()
        }

        isFullscreen.value = false
        // Gives the orientation back to the device, as it was before fullscreen forced landscape;
        // skipped when there is no activity.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
