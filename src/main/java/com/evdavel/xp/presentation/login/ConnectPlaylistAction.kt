/*
 * Turns the selected login mode into a single view-model login call, reading the caller's field
 * states only at the moment it runs. XTREAM passes the server, username, password and playlist
 * name, while M3U and DIRECT_STREAM pass their URL with the playlist name. Any other mode makes no
 * call.
 */
package com.evdavel.xp.presentation.login

import androidx.compose.runtime.MutableState

private fun ConnectPlaylistAction(
    viewModel: LoginViewModel,
    loginMode: MutableState<LoginMode>,
    serverUrl: MutableState<String>,
    username: MutableState<String>,
    password: MutableState<String>,
    playlistName: MutableState<String>,
    m3uUrl: MutableState<String>,
    directStreamUrl: MutableState<String>
) {
    when (loginMode.value) {
        LoginMode.XTREAM -> viewModel.loginWithXtream(
            serverUrl.value,
            username.value,
            password.value,
            playlistName.value
        )
        LoginMode.M3U -> viewModel.loginWithM3u(
            m3uUrl.value,
            playlistName.value
        )
        LoginMode.DIRECT_STREAM -> viewModel.loginWithDirectStream(
            directStreamUrl.value,
            playlistName.value
        )
        else -> {}
    }
}
