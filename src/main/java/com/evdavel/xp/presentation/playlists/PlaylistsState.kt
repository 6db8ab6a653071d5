/*
 * States shared by the playlists list and by a connect attempt; Success holds saved credentials,
 * and its list is empty when it reports a successful connection.
 */
package com.evdavel.xp.presentation.playlists

import com.evdavel.xp.domain.models.UserCredentials

sealed class PlaylistsState {
    object Idle                                                : PlaylistsState()
    object Loading                                             : PlaylistsState()
    data class Error(val message: String)                      : PlaylistsState()
    data class Success(val playlists: List<UserCredentials>)   : PlaylistsState()
}
