package com.evdavel.xp.presentation.dashboard

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Each call yields a fresh state that starts outside fullscreen.
 */
private object FullscreenStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
