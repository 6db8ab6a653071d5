/*
 * Switches the selected login mode by writing to the caller's shared state.
 */
package com.evdavel.xp.presentation.login

import androidx.compose.runtime.MutableState

private fun SetLoginModeAction(loginMode: MutableState<LoginMode>, mode: LoginMode) {
    loginMode.value = mode
}
