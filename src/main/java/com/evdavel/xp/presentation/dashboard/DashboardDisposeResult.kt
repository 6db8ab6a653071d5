/*
 * Cleanup for a Compose disposable effect on the dashboard: when the effect is disposed, it logs
 * the event and stops playback.
 */
package com.evdavel.xp.presentation.dashboard

import android.util.Log

import androidx.compose.runtime.DisposableEffectResult

import com.evdavel.xp.presentation.player.PlayerViewModel

internal class DashboardDisposeResult(
    private val playerViewModel: PlayerViewModel
) : DisposableEffectResult {
    override fun dispose() {
        Log.d("HERO_IPTV_DASHBOARD", "Dashboard Screen Disposed. Stopping player.")
        playerViewModel.stopPlayback()
    }
}
