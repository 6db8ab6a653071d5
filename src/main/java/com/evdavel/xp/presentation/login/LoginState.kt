/*
 * Login screen states; Error alone carries data, a message, while the rest are singleton objects.
 */
package com.evdavel.xp.presentation.login

sealed class LoginState {
    object Idle : LoginState()
    object Loading : LoginState()
    object Success : LoginState()
    object LogoutTriggered : LoginState()
    data class Error(val message: String) : LoginState()
    object DeviceDeactivated : LoginState()
}
