/*
 * Runs the login screen and a server-driven playlist sync for this device, and exposes the results
 * as Compose state that the UI reads. Each manual login checks its input, builds a
 * UserCredentials, runs authenticateUserUseCase in viewModelScope and maps the Result to Success
 * or Error. autoSyncRemote registers the device, fetches the playlists the server has assigned,
 * and matches them against the saved ones by remoteId to add, update or delete them. It then
 * activates a new or changed playlist, or falls back to a saved local one or the demo stream. The
 * repository holds both the active credential and the saved list, and refreshCredentials
 * recomputes currentCredentials from them after each change.
 */
package com.evdavel.xp.presentation.login

import android.content.Context
import android.net.Uri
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

/**
 * Hilt supplies both dependencies. The three public fields are Compose snapshot state with private
 * setters, so only this class changes them and any composable that reads them recomposes.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authenticateUserUseCase: AuthenticateUserUseCase,
    private val repository: IptvRepository
) : ViewModel() {

    /**
     * This value is used both as a stream to play and as a marker: any credential whose
     * directStreamUrl equals it counts as demo mode and is skipped whenever a fallback or first
     * playlist is searched for.
     */
    private val demoStreamUrl = "https://albportal.net/albkanalemusic.m3u8"

    /**
     * The screen reacts to Idle, Loading, Success, Error and LogoutTriggered, and the sync path
     * sets the last three without a Loading step.
     */
    var loginState by mutableStateOf<LoginState>(LoginState.Idle)
        private set

    /**
     * This is the section to open after Success; only onCategoryClick changes it from its starting
     * value "LIVE".
     */
    var targetSection by mutableStateOf("LIVE")
        private set

    /**
     * Holds the active credential, or the last saved non-demo playlist when none is active, and
     * stays null when neither exists.
     */
    var currentCredentials by mutableStateOf<UserCredentials?>(null)
        private set

    init {
        // Runs synchronously at construction, so currentCredentials is filled before the UI first
        // reads it.
        refreshCredentials()
    }

    /**
     * Remote sync:
     * 1. Calls register to ensure device is in database
     * 2. Calls config to get list of playlists assigned by server
     * 3. Syncs changes (adds, updates, deletes)
     * 4. Switching: On activation, sets the active playlist to the newly added remote one.
     * 5. Deletion: If no remote playlists remain, activates a local fallback playlist or Demo Mode.
     */
    fun autoSyncRemote(context: Context, triggerNavigation: Boolean = false, forceSync: Boolean = false) {
        // Both IDs are read before launch, so the coroutine captures only the two strings and not
        // the Context.
        val remoteCode = DeviceHardwareId.getActivationCode(context)
        val deviceKey = DeviceHardwareId.getDeviceKey(context)

        viewModelScope.launch {
            // The registration result is not checked, and the config is fetched whatever it
            // returned.
            repository.registerDevice(remoteCode, deviceKey)

            val configResult = repository.fetchRemoteConfig(remoteCode, deviceKey)
            // This snapshot is taken before any delete or logout, and later checks against
            // currentActiveCredential use this pre-sync value.
            val currentActiveCredential = repository.getCredentials()

            if (configResult.isFailure) {
                val err = configResult.exceptionOrNull()?.message ?: ""
                android.util.Log.e("HERO_IPTV", "Remote sync error: $err")

                // These three message fragments, matched case-insensitively, are treated as the
                // server holding no assignment for this device, which wipes every saved remote
                // playlist. Any other failure, such as a network error, leaves the saved playlists
                // untouched.
                if (err.contains("no playlist added yet", ignoreCase = true) ||
                    err.contains("not activated", ignoreCase = true) ||
                    err.contains("device not found", ignoreCase = true)
                ) {
                    val localPlaylists = repository.getSavedPlaylists()
                    val localRemotePlaylists = localPlaylists.filter { it.isRemote }

                    if (localRemotePlaylists.isNotEmpty()) {
                        android.util.Log.d("HERO_IPTV", "Event: Server cleared all data. Removing all remote playlists.")
                        localRemotePlaylists.forEach { repository.deletePlaylist(it) }
                    }

                    // Only a remote active credential is logged out, so a local playlist the user
                    // chose stays active.
                    if (currentActiveCredential != null && currentActiveCredential.isRemote) {
                        repository.logout()
                    }

                    val remainingLocalPlaylists = repository.getSavedPlaylists()
                    val activeAfterCleanup = repository.getCredentials()

                    // A fallback is picked only when nothing usable is active: no credential, a
                    // remote one, or the demo stream.
                    if (activeAfterCleanup == null || activeAfterCleanup.isRemote || activeAfterCleanup.directStreamUrl == demoStreamUrl) {
                        // forceSync comes from syncRemoteActivation, where the activation panel
                        // stays open with the server message instead of switching playback.
                        if (forceSync) {
                            android.util.Log.d("HERO_IPTV", "Remote activation removed on server. Going back to waiting mode.")
                            // The panel stays open and shows the server's answer.
                            loginState = LoginState.Error(err)
                        } else {
                            android.util.Log.d("HERO_IPTV", "Remote activation removed on server. Activating local fallback or Demo Mode.")
                            activateFallbackPlaylistOrDemo(triggerNavigation, remainingLocalPlaylists)
                        }
                    }
                    return@launch
                }

                // For the other failures, a device with no saved playlists goes to demo mode, or
                // to an Error when forceSync is set; otherwise only the displayed credentials are
                // refreshed.
                val localPlaylists = repository.getSavedPlaylists()
                if (localPlaylists.isEmpty()) {
                    if (forceSync) {
                        android.util.Log.d("HERO_IPTV", "Remote sync: no playlists. Staying in waiting mode.")
                        loginState = LoginState.Error(err)
                    } else {
                        android.util.Log.d("HERO_IPTV", "Remote sync failed and there are no local playlists. Switching to Demo Mode.")
                        switchToDemoMode(triggerNavigation)
                    }
                } else {
                    refreshCredentials()
                }
                return@launch
            }

            // A successful but null result is treated as an empty list, so the deletion pass below
            // removes every saved remote playlist that has a remoteId.
            val remoteDtos = configResult.getOrNull() ?: emptyList()
            // m3uUrl takes precedence over serverUrl, and a DTO with neither is dropped by
            // mapNotNull. An m3uUrl is tried first as an Xtream URL, then as a direct stream, and
            // is otherwise kept as a plain M3U.
            val newRemoteCredentialsList = remoteDtos.mapNotNull { dto ->
                val rId = dto.remoteId?.toString()
                
                if (!dto.m3uUrl.isNullOrBlank()) {
                    val urlStr = dto.m3uUrl.trim()
                    val extractedXtreme = UserCredentials.extractXtreamFromUrl(urlStr)
                    if (extractedXtreme != null) {
                        // copy keeps the server, user and password taken from the URL and adds the
                        // server's name and the remote tags.
                        extractedXtreme.copy(
                            playlistName = dto.playlistName,
                            isRemote = true,
                            remoteId = rId
                        )
                    } else if (UserCredentials.isValidDirectStreamUrl(urlStr)) {
                        UserCredentials(
                            directStreamUrl = urlStr,
                            isDirectStream = true,
                            isRemote = true,
                            remoteId = rId,
                            playlistName = dto.playlistName
                        )
                    } else {
                        UserCredentials(
                            m3uUrl = urlStr,
                            isM3u = true,
                            isRemote = true,
                            remoteId = rId,
                            playlistName = dto.playlistName
                        )
                    }
                } else if (!dto.serverUrl.isNullOrBlank()) {
                    var sUrl = dto.serverUrl.trim()
                    if (sUrl.endsWith("/")) sUrl = sUrl.removeSuffix("/")
                    if (!sUrl.startsWith("http")) sUrl = "http://$sUrl"
                    UserCredentials(
                        serverUrl = sUrl,
                        username = dto.username?.trim() ?: "",
                        password = dto.password?.trim() ?: "",
                        isM3u = false,
                        isRemote = true,
                        remoteId = rId,
                        playlistName = dto.playlistName
                    )
                } else {
                    null
                }
            }

            // This list is read before any save, so matching and the deletion pass both see the
            // state from before this sync.
            val localPlaylists = repository.getSavedPlaylists()
            val localRemotePlaylists = localPlaylists.filter { it.isRemote && it.remoteId != null }
            // When several playlists are new, each one overwrites this variable, so the last one
            // in server order is the one activated.
            var addedPlaylistToActivate: UserCredentials? = null

            newRemoteCredentialsList.forEach { newRemote ->
                val matchingLocal = localPlaylists.find { it.isRemote && it.remoteId == newRemote.remoteId }
                // A remote playlist with no saved entry of the same remoteId is appended and
                // queued for activation.
                if (matchingLocal == null) {
                    android.util.Log.d("HERO_IPTV", "Event: New remote playlist [ID: ${newRemote.remoteId}]. Appending and preparing activation.")
                    repository.saveToPlaylists(newRemote)
                    addedPlaylistToActivate = newRemote
                } else if (isDataChanged(matchingLocal, newRemote)) {
                    android.util.Log.d("HERO_IPTV", "Event: Remote playlist [ID: ${newRemote.remoteId}] updated on server. Syncing local data.")
                    repository.saveToPlaylists(newRemote)
                    if (currentActiveCredential != null && currentActiveCredential.isRemote && currentActiveCredential.remoteId == newRemote.remoteId) {
                        addedPlaylistToActivate = newRemote
                    }
                }
            }

            // Only saved entries that had a remoteId before this sync are checked, so playlists
            // added in the loop above cannot be deleted here.
            localRemotePlaylists.forEach { localRem ->
                val stillExists = newRemoteCredentialsList.any { it.remoteId == localRem.remoteId }
                if (!stillExists) {
                    android.util.Log.d("HERO_IPTV", "Event: Remote playlist [ID: ${localRem.remoteId}] deleted from server. Removing locally.")
                    repository.deletePlaylist(localRem)

                    // Logout runs only when the deleted playlist was the active one in the
                    // snapshot.
                    if (currentActiveCredential != null && currentActiveCredential.isRemote && currentActiveCredential.remoteId == localRem.remoteId) {
                        android.util.Log.d("HERO_IPTV", "Active remote playlist was deleted. Triggering logout.")
                        repository.logout()
                    }
                }
            }

            // The list is read again so that saves and deletions from both loops are counted.
            val remainingAllPlaylists = repository.getSavedPlaylists()
            val hasAnyRemoteRemaining = remainingAllPlaylists.any { it.isRemote }

            // Activating a playlist takes priority, and the return skips the fallback logic below.
            if (addedPlaylistToActivate != null) {
                android.util.Log.d("HERO_IPTV", "Activating remote playlist: ${addedPlaylistToActivate!!.playlistName}")
                val result = authenticateUserUseCase(addedPlaylistToActivate!!)
                // The credentials are refreshed whether or not authentication succeeded.
                refreshCredentials()
                // Without triggerNavigation, loginState is left as it was, and a failed activation
                // shows only through the refreshed credentials.
                if (triggerNavigation) {
                    // Navigates only once the playlist is active; a failed login is shown instead.
                    loginState = if (result.getOrNull() == true) LoginState.Success
                        else LoginState.Error(result.exceptionOrNull()?.message ?: "Authentication failed")
                }
                return@launch
            }

            // While any remote playlist is still saved and nothing was added, the sync changes
            // nothing further.
            if (!hasAnyRemoteRemaining) {
                // The pre-sync snapshot is used here: demo is needed when nothing was active, the
                // demo was active, or a remote playlist was active. A local active playlist is
                // kept.
                val activeNow = currentActiveCredential
                var mustDisplayDemo = false

                if (activeNow == null) {
                    mustDisplayDemo = true
                } else if (activeNow.directStreamUrl == demoStreamUrl) {
                    mustDisplayDemo = true
                } else if (activeNow.isRemote) {
                    mustDisplayDemo = true
                }

                if (mustDisplayDemo) {
                    // Unlike the failure branch, this path only logs and leaves loginState
                    // unchanged.
                    if (forceSync) {
                        android.util.Log.d("HERO_IPTV", "Remote sync: no playlist on server yet. Staying in waiting mode.")
                    } else {
                        android.util.Log.d("HERO_IPTV", "No remote playlists remain. Activating local fallback or Demo Mode.")
                        activateFallbackPlaylistOrDemo(triggerNavigation, remainingAllPlaylists)
                    }
                }
            }
        }
    }

    /**
     * The default list is read from the repository when the call happens. A local non-demo
     * playlist is preferred, then any non-demo one, which may be remote, taking the last match in
     * saved order each time.
     */
    private suspend fun activateFallbackPlaylistOrDemo(triggerNavigation: Boolean, savedPlaylists: List<UserCredentials> = repository.getSavedPlaylists()) {
        val fallbackPlaylist = savedPlaylists.findLast { !it.isRemote && it.directStreamUrl != demoStreamUrl } 
            ?: savedPlaylists.findLast { it.directStreamUrl != demoStreamUrl }

        if (fallbackPlaylist != null) {
            android.util.Log.d("HERO_IPTV", "Activating fallback playlist: ${fallbackPlaylist.playlistName}")
            val result = authenticateUserUseCase(fallbackPlaylist)
            // Only a Result holding true counts. Both false and a failure fall through to demo
            // mode.
            if (result.getOrNull() == true) {
                refreshCredentials()
                // Without navigation, LogoutTriggered tells the screen that the active playlist
                // changed underneath it.
                loginState = if (triggerNavigation) LoginState.Success else LoginState.LogoutTriggered
                return
            }
            android.util.Log.e("HERO_IPTV", "Fallback playlist activation failed. Switching to Demo Mode.")
        }
        switchToDemoMode(triggerNavigation)
    }

    private suspend fun switchToDemoMode(triggerNavigation: Boolean) {
        val current = repository.getCredentials()
        // This guard avoids logging out and authenticating the demo again, and in that case
        // loginState is also left unchanged.
        if (current?.directStreamUrl == demoStreamUrl) {
            android.util.Log.d("HERO_IPTV", "Already in Demo Mode. Skipping re-activation.")
            return
        }
        android.util.Log.d("HERO_IPTV", "Switching to Demo Mode.")
        // Logout runs before the demo credentials are authenticated.
        repository.logout()
        val demoCreds = UserCredentials(
            directStreamUrl = demoStreamUrl,
            isDirectStream = true,
            isRemote = false,
            playlistName = "Demo Mode"
        )
        // The demo authentication result is ignored, and loginState is set to Success or
        // LogoutTriggered either way.
        authenticateUserUseCase(demoCreds)
        refreshCredentials()
        loginState = if (triggerNavigation) LoginState.Success else LoginState.LogoutTriggered
    }

    /**
     * playlistName is included so that a rename on the server alone causes a resave; the type
     * flags isM3u, isDirectStream and isRemote are not compared.
     */
    private fun isDataChanged(local: UserCredentials, remote: UserCredentials): Boolean {
        return local.serverUrl != remote.serverUrl ||
                local.username != remote.username ||
                local.password != remote.password ||
                local.m3uUrl != remote.m3uUrl ||
                local.directStreamUrl != remote.directStreamUrl ||
                local.playlistName != remote.playlistName
    }

    /**
     * Compares the same connection fields as isDataChanged but ignores playlistName, so a rename
     * alone does not count as different.
     */
    private fun isCredentialsDifferent(c1: UserCredentials, c2: UserCredentials): Boolean {
        return c1.serverUrl != c2.serverUrl ||
                c1.username != c2.username ||
                c1.password != c2.password ||
                c1.m3uUrl != c2.m3uUrl ||
                c1.directStreamUrl != c2.directStreamUrl
    }

    // Refresh active credentials when starting or changing, only fall back to locally saved playlists
    fun refreshCredentials() {
        val active = repository.getCredentials()
        // Example: with nothing active and saved playlists [A, demo, B], this gives B; with [A,
        // demo] it gives A.
        currentCredentials = active ?: repository.getSavedPlaylists().findLast { it.directStreamUrl != demoStreamUrl }
    }

    fun onCategoryClick(section: String) {
        // The section is stored before the state is reset and set again, so the screen that opens
        // after Success reads the new section.
        targetSection = section
        resetLoginState()
        var creds = repository.getCredentials()
        // With nothing active or only the demo active, the first saved non-demo playlist becomes
        // active through saveCredentials without authenticating. This picks the first match,
        // whereas refreshCredentials picks the last.
        if (creds == null || creds.directStreamUrl == demoStreamUrl) {
            val firstPlaylist = repository.getSavedPlaylists().find { it.directStreamUrl != demoStreamUrl }
            if (firstPlaylist != null) {
                creds = firstPlaylist
                repository.saveCredentials(firstPlaylist)
            }
        }
        if (creds != null) {
            loginState = LoginState.Success
        } else {
            // With no credential at all, the demo stream is logged in through the normal
            // direct-stream path.
            tryDemoMode()
        }
    }

    fun resetLoginState() {
        loginState = LoginState.Idle
    }

    fun loginWithXtream(server: String, username: String, password: String, name: String?) {
        // The check runs before launch, so the Error is set synchronously. Unlike the sync path, a
        // trailing slash on the server is not removed here.
        if (server.isBlank() || username.isBlank() || password.isBlank()) {
            loginState = LoginState.Error("Please fill server URL, username, and password")
            return
        }
        viewModelScope.launch {
            loginState = LoginState.Loading
            var sUrl = server.trim()
            if (!sUrl.startsWith("http")) sUrl = "http://$sUrl"
            
            val creds = UserCredentials(
                serverUrl = sUrl,
                username = username.trim(),
                password = password.trim(),
                isM3u = false,
                playlistName = name?.takeIf { it.isNotEmpty() }
            )
            val result = authenticateUserUseCase(creds)
            
            if (result.getOrNull() == true) {
                loginState = LoginState.Success
            } else {
                loginState = LoginState.Error(result.exceptionOrNull()?.message ?: "Authentication failed")
            }
        }
    }

    fun loginWithM3u(url: String, name: String?) {
        val trimmedUrl = url.trim()
        if (trimmedUrl.isBlank()) {
            loginState = LoginState.Error("Please enter a valid M3U playlist URL")
            return
        }
        // Detect if this M3U URL contains standard Xtream Codes params and automatically connect with xtream credentials directly
        if (trimmedUrl.contains("username=") && trimmedUrl.contains("password=") && trimmedUrl.contains("get.php")) {
            try {
                val uri = Uri.parse(trimmedUrl)
                val scheme = uri.scheme
                val host = uri.host
                val port = if (uri.port != -1) ":${uri.port}" else ""
                val server = "$scheme://$host$port"
                val user = uri.getQueryParameter("username") ?: ""
                val pass = uri.getQueryParameter("password") ?: ""
                
                // If either parameter is empty, the URL is submitted as a plain M3U below.
                if (user.isNotEmpty() && pass.isNotEmpty()) {
                    loginWithXtream(server, user, pass, name)
                    return
                }
            } catch (_: Exception) {
                // Ignore parsing exceptions and continue with standard M3U submit
            }
        }

        viewModelScope.launch {
            loginState = LoginState.Loading
            val creds = UserCredentials(
                m3uUrl = trimmedUrl,
                isM3u = true,
                playlistName = name?.takeIf { it.isNotEmpty() }
            )
            val result = authenticateUserUseCase(creds)
            
            if (result.getOrNull() == true) {
                loginState = LoginState.Success
            } else {
                loginState = LoginState.Error(result.exceptionOrNull()?.message ?: "Failed to load M3U playlist")
            }
        }
    }

    fun syncRemoteActivation(context: Context) {
        // Used for the manual activation check: it navigates on success and, instead of falling
        // back, keeps the waiting panel open with the error.
        autoSyncRemote(context, triggerNavigation = true, forceSync = true)
    }

    /**
     * Only registers the device; no config is fetched, and loginState is not changed.
     */
    fun registerDeviceOnServer(context: Context) {
        val remoteCode = DeviceHardwareId.getActivationCode(context)
        val deviceKey = DeviceHardwareId.getDeviceKey(context)
        viewModelScope.launch {
            repository.registerDevice(remoteCode, deviceKey)
        }
    }

    fun loginWithDirectStream(url: String, name: String?) {
        val trimmedUrl = url.trim()
        // This uses the same validity check that the sync uses to classify a remote URL as a
        // direct stream.
        if (!UserCredentials.isValidDirectStreamUrl(trimmedUrl)) {
            loginState = LoginState.Error("Please enter a valid M3U8 stream URL")
            return
        }
        viewModelScope.launch {
            loginState = LoginState.Loading
            val creds = UserCredentials(
                directStreamUrl = trimmedUrl,
                isDirectStream = true,
                playlistName = name?.takeIf { it.isNotEmpty() }
            )
            val result = authenticateUserUseCase(creds)
            
            if (result.getOrNull() == true) {
                loginState = LoginState.Success
            } else {
                loginState = LoginState.Error(result.exceptionOrNull()?.message ?: "Failed to play stream")
            }
        }
    }

    fun tryDemoMode() {
        // Unlike switchToDemoMode, this runs no logout and no already-in-demo check, and it passes
        // through Loading before Success or Error.
        loginWithDirectStream(demoStreamUrl, "Demo Mode")
    }
}
