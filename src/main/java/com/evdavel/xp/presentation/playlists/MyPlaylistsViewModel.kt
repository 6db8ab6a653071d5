/*
 * Drives the saved-playlists screen through two observable Compose states: state for the list,
 * loaded from the repository on creation and after every deletion, and connectState for a connect
 * attempt. Connecting first fetches the device's remote config using its activation code and
 * device key. A remote playlist that the server no longer knows is logged out if it is the active
 * one, deleted locally and reported as an error. Otherwise the saved credentials go to the
 * authentication use case, whose result becomes connectState. isSamePlaylist decides whether a
 * playlist is the active one before it is removed.
 */
package com.evdavel.xp.presentation.playlists

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdavel.xp.data.utils.DeviceHardwareId
import com.evdavel.xp.domain.models.UserCredentials
import com.evdavel.xp.domain.repository.IptvRepository
import com.evdavel.xp.domain.use_cases.AuthenticateUserUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class MyPlaylistsViewModel @Inject constructor(
    private val repository: IptvRepository,
    private val authenticateUserUseCase: AuthenticateUserUseCase
) : ViewModel() {

    var state by mutableStateOf<PlaylistsState>(PlaylistsState.Idle)
        private set

    var connectState by mutableStateOf<PlaylistsState>(PlaylistsState.Idle)
        private set

    init {
        loadPlaylists()
    }

    /**
     * Reads the saved list straight from the repository and publishes it as Success; this runs at
     * creation and after each removal.
     */
    fun loadPlaylists() {
        state = PlaylistsState.Loading
        val playlists = repository.getSavedPlaylists()
        state = PlaylistsState.Success(playlists)
    }

    fun deletePlaylist(credentials: UserCredentials) {
        // Check if we are deleting the currently active playlist
        val active = repository.getCredentials()
        if (active != null && isSamePlaylist(active, credentials)) {
            repository.logout()
        }
        repository.deletePlaylist(credentials)
        loadPlaylists()
    }

    fun connectToPlaylist(credentials: UserCredentials, context: Context) {
        viewModelScope.launch {
            connectState = PlaylistsState.Loading

            // Check with the server before connecting; a remote playlist that
            // is no longer there gets removed locally instead of connected.
            val activationCode = DeviceHardwareId.getActivationCode(context)
            val deviceKey = DeviceHardwareId.getDeviceKey(context)
            val remoteCheck = repository.fetchRemoteConfig(activationCode, deviceKey)
            remoteCheck.onFailure { e ->
                val msg = e.message ?: ""
                // The failure is classified by its message text, ignoring case; for example
                // "Device not found" sets isDeleted, while any other message falls through to
                // authentication.
                val isDeleted = msg.contains("no playlist added yet", ignoreCase = true)
                        || msg.contains("not activated", ignoreCase = true)
                        || msg.contains("device not found", ignoreCase = true)
                if (isDeleted && credentials.isRemote) {
                    // Playlist was deleted on the server — clean up local state
                    val active = repository.getCredentials()
                    if (active != null && isSamePlaylist(active, credentials)) {
                        repository.logout()
                    }
                    repository.deletePlaylist(credentials)
                    loadPlaylists()
                    connectState = PlaylistsState.Error("Playlist was deleted on the server.")
                    // onFailure is inline, so this return ends the whole coroutine and
                    // authentication is skipped.
                    return@launch
                }
                // Any other failure — fall through and try the saved credentials
            }
            // Also verify the playlist is still present in the remote list
            remoteCheck.onSuccess { playlists ->
                val stillExists = credentials.remoteId == null ||
                    playlists.any { it.remoteId?.toString() == credentials.remoteId }
                if (credentials.isRemote && !stillExists) {
                    val active = repository.getCredentials()
                    if (active != null && isSamePlaylist(active, credentials)) {
                        repository.logout()
                    }
                    repository.deletePlaylist(credentials)
                    loadPlaylists()
                    connectState = PlaylistsState.Error("Playlist was deleted on the server.")
                    return@launch
                }
            }

            // Authenticate with the saved credentials
            val result = authenticateUserUseCase(credentials)
            // Success carries an empty list here because connectState reports only the outcome;
            // the playlist list itself lives in state.
            connectState = if (result.isSuccess) {
                PlaylistsState.Success(emptyList())
            } else {
                PlaylistsState.Error(result.exceptionOrNull()?.message ?: "Connection failed")
            }
        }
    }

    /**
     * Matches by remoteId only when both entries are remote and have non-blank ids, so two remote
     * entries with id "7" match whatever their buildKey() gives; otherwise the buildKey() results
     * must be equal.
     */
    private fun isSamePlaylist(first: UserCredentials, second: UserCredentials): Boolean {
        return if (first.isRemote && second.isRemote && !first.remoteId.isNullOrBlank() && !second.remoteId.isNullOrBlank()) {
            first.remoteId == second.remoteId
        } else {
            first.buildKey() == second.buildKey()
        }
    }
}
