/*
 * Click handler for any no-argument callback slot: it switches fullscreen on through the shared
 * state, then asks the activity for landscape orientation when an activity is present.
 */
package com.evdavel.xp.presentation.dashboard

import android.app.Activity
import androidx.compose.runtime.MutableState

internal class LandscapeFullscreenOnClick(
    private val activity: Activity?,
    private val isFullscreenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        dashboardScreenSetFullscreen(isFullscreenState, true)
        activity?.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
}
