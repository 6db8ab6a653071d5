/*
 * Drives an injected Media3 Player for IPTV playback and mirrors its state into Compose state that
 * the UI reads. loadStream picks a URL from a direct link or from credentials, saves the previous
 * stream's position when a duration is known, looks up a resume point for non-live items, and
 * hands off to loadStreamWithUrl, which either sets a new media item or re-prepares the current
 * one. A player listener tracks buffering and readiness, starts a once-per-second ticker that
 * publishes the position and saves it every tenth tick, restarts streams stuck buffering for 15
 * seconds, and turns playback errors into messages or recovery steps. pausePlayback,
 * resumePlayback and stopPlayback control the ticker and save progress, and onCleared detaches the
 * listener and then stops everything.
 */
package com.evdavel.xp.presentation.player

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import com.evdavel.xp.domain.models.UserCredentials
import com.evdavel.xp.domain.repository.IptvRepository
import com.evdavel.xp.domain.use_cases.GetStreamUrlUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@HiltViewModel
class PlayerViewModel @Inject constructor(
    val player: Player,
    private val repository: IptvRepository,
    private val getStreamUrlUseCase: GetStreamUrlUseCase
) : ViewModel() {

    /**
     * The last URL given to the player. loadStreamWithUrl compares against it to decide whether to
     * rebuild the media item, and the malformed-manifest fallback derives its .ts URL from it.
     */
    var currentStreamUrl by mutableStateOf("")
        private set

    /**
     * Key for saved positions; null means there is nothing to save.
     */
    private var currentStreamId: String? = null

    var isPlayerActive by mutableStateOf(false)
        private set

    var isBuffering by mutableStateOf(false)
        private set

    var playbackError by mutableStateOf<String?>(null)
        private set


    /**
     * Playback position in milliseconds, clamped to zero or more, updated by the ticker and by
     * seekTo.
     */
    var currentPosition by mutableStateOf(0L)
        private set

    /**
     * Set on STATE_READY and clamped to zero, so an unknown player duration becomes 0. Every save
     * requires a duration above zero.
     */
    var duration by mutableStateOf(0L)
        private set

    /**
     * Guards startTicker so a READY callback followed by resumePlayback does not launch a second
     * loop.
     */
    private var isTickerRunning = false
    private var tickerJob: Job? = null

    /**
     * Each pass publishes the position, then waits a second. The counter reaches 10 on the tenth
     * pass, which saves and resets it, so saves land roughly every 10 seconds of running time.
     */
    private fun startTicker() {
        if (isTickerRunning) return
        isTickerRunning = true
        tickerJob = viewModelScope.launch {
            var counter = 0
            // Stopping clears the flag and cancels this loop, so a quick restart runs only one.
            while (isTickerRunning) {
                currentPosition = player.currentPosition.coerceAtLeast(0L)
                counter++
                if (counter >= 10) { // Save every 10 seconds
                    currentStreamId?.let { id ->
                        if (duration > 0) {
                            repository.savePlaybackPosition(id, currentPosition, duration)
                        }
                    }
                    counter = 0
                }
                delay(1000)
            }
        }
    }

    /**
     * Clearing the flag alone would let the loop finish its current delay; cancelling the job
     * stops it at once.
     */
    private fun stopTicker() {
        isTickerRunning = false
        tickerJob?.cancel()
    }

    /**
     * Sets currentPosition immediately so the UI does not show the old position until the next
     * tick, up to a second later.
     */
    fun seekTo(position: Long) {
        player.seekTo(position)
        currentPosition = position
    }

    /**
     * Registered in init and removed in onCleared.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // True only in STATE_BUFFERING; READY, IDLE and ENDED all clear it.
            isBuffering = playbackState == ExoPlayer.STATE_BUFFERING
            
            if (playbackState == ExoPlayer.STATE_READY) {
                duration = player.duration.coerceAtLeast(0L)
                startTicker()
            }

            // Each entry into buffering starts its own timeout. After 15 seconds both the flag and
            // the player's own state are checked, so a stream that has recovered in the meantime
            // is left alone.
            if (isBuffering) {
                viewModelScope.launch {
                    delay(15000) // 15 second timeout for buffering
                    if (isBuffering && player.playbackState == ExoPlayer.STATE_BUFFERING) {
                        Log.d("EvdaVel", "Buffering timeout. Attempting to restart stream...")
                        // prepare does nothing unless the player is idle, so it is stopped first.
                        player.stop()
                        player.prepare()
                    }
                }
            }
        }

        // Always clears buffering, then stores a message for the UI or, for two cases, recovers
        // without one.
        override fun onPlayerError(error: PlaybackException) {
            isBuffering = false
            // InvalidResponseCodeException is a subclass of HttpDataSourceException, so it must be
            // matched first to keep the response code. For example, 403 yields "Access Denied
            // (403)...", and 551 gets the same text as 404.
            playbackError = when (val cause = error.cause) {
                is HttpDataSource.InvalidResponseCodeException -> {
                    val code = cause.responseCode
                    Log.e("EvdaVel", "Player HTTP Error: $code")
                    when (code) {
                        401, 403 -> "Access Denied ($code): Check subscription or connections."
                        404 -> "Content Not Found ($code): This item is unavailable on the server."
                        500 -> "Server Error (500): Provider technical issue."
                        551 -> "Content Not Found ($code): This item is unavailable on the server."
                        else -> "Playback Error ($code): Contact your provider."
                    }
                }
                is HttpDataSource.HttpDataSourceException -> {
                    "Network Error: Please check your internet connection."
                }
                else -> {
                    // For an .m3u8 URL, every ".m3u8" in the string is replaced, for example
                    // "…/live/7.m3u8" becomes "…/live/7.ts", and the fallback reloads from
                    // position 0.
                    if (error.errorCode == PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED) {
                        if (currentStreamUrl.endsWith(".m3u8")) {
                            val tsUrl = currentStreamUrl.replace(".m3u8", ".ts")
                            Log.d("EvdaVel", "Manifest malformed. Trying fallback to .ts: $tsUrl")
                            loadStreamWithUrl(tsUrl)
                            // Returns before the assignment, so playbackError stays null while the
                            // fallback loads.
                            return 
                        }
                        "Format Error: Stream link is unsupported or broken."
                    } else if (error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED) {
                        "Decoding Error: Your device does not support this video format."
                    } else if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                        // Player fell out of the live window.
                        // Snap back to the live edge and continue playing.
                        player.seekToDefaultPosition()
                        // The branch yields null, so no error message is shown while playback
                        // resumes at the live edge.
                        player.prepare()
                        null
                    } else {
                        "Playback Error: ${error.errorCodeName}"
                    }
                }
            }
        }
    }

    /**
     * Runs once per ViewModel, so each instance adds exactly one listener.
     */
    init {
        Log.d("EvdaVel", "PlayerViewModel initialized. Adding listener.")
        player.addListener(playerListener)
    }

    /**
     * A non-empty directUrl takes priority; otherwise credentials plus type choose the URL
     * builder. For example, type "series" with credentials calls getSeriesUrl with the default
     * "mp4" extension. Any other combination logs an error and leaves playback unchanged.
     */
    fun loadStream(
        streamId: String,
        type: String, // "live", "movie", "series"
        directUrl: String?,
        credentials: UserCredentials?,
        extension: String = "mp4"
    ) {
        Log.d("EvdaVel", "loadStream: id=$streamId, type=$type, hasCreds=${credentials != null}")

        viewModelScope.launch {
            // Save position of current stream before switching
            currentStreamId?.let { oldId ->
                if (duration > 0) {
                    repository.savePlaybackPosition(oldId, currentPosition, duration)
                }
            }

            currentStreamId = streamId
            val finalUrl = when {
                !directUrl.isNullOrEmpty() -> directUrl
                credentials != null && type == "live" -> getStreamUrlUseCase.getLiveUrl(credentials, streamId)
                credentials != null && type == "movie" -> getStreamUrlUseCase.getVodUrl(credentials, streamId, extension)
                credentials != null && type == "series" -> getStreamUrlUseCase.getSeriesUrl(credentials, streamId, extension)
                else -> {
                    Log.e("EvdaVel", "Cannot load stream: invalid parameters")
                    return@launch
                }
            }

            // Live streams always start at 0; other types ask the repository for a saved position.
            val resumePos = if (type != "live") repository.getPlaybackPosition(streamId) else 0L
            loadStreamWithUrl(finalUrl, resumePos)
        }
    }

    /**
     * Resets the error and marks the player active and buffering before anything else, so the UI
     * shows loading even when the URL is unchanged.
     */
    private fun loadStreamWithUrl(url: String, resumePosition: Long = 0L) {
        Log.d("EvdaVel", "loadStreamWithUrl: $url, resumeAt: $resumePosition")
        playbackError = null
        isPlayerActive = true
        isBuffering = true
        
        // A new media item is built when the URL differs or the player is idle, which is the case
        // after stopPlayback or an error. For example, retrying the same URL after a failure
        // rebuilds it.
        if (url != currentStreamUrl || player.playbackState == Player.STATE_IDLE) {
            currentStreamUrl = url
            val mediaItem = MediaItem.fromUri(url)
            player.setMediaItem(mediaItem)

            // Seeking before prepare makes loading begin at the resume point instead of at 0.
            if (resumePosition > 0) {
                player.seekTo(resumePosition)
            }
            player.prepare()
            player.playWhenReady = true
            player.play()
        } else {
            // Same URL and the player is not idle: keep it and make sure it plays
            Log.d("EvdaVel", "URL is same as current, ensuring playback starts...")
            
            // Only seek if the position differs by more than 5 seconds
            if (resumePosition > 0 && kotlin.math.abs(player.currentPosition - resumePosition) > 5000) {
                // Only seeks past a 5000 ms tolerance: at 60000 with a resume point of 63000, the
                // difference is 3000, so no seek happens.
                player.seekTo(resumePosition)
            }
            
            // prepare is called unconditionally here, including when the player is not idle.
            player.prepare()
            player.playWhenReady = true
            player.play()
        }
    }

    fun clearPlaybackError() {
        playbackError = null
    }

    fun pausePlayback() {
        Log.d("HERO_IPTV_PLAYER", "pausePlayback called")
        player.pause()
        stopTicker()
        
        // Save position only if there is a stream with a known duration
        val id = currentStreamId
        // The values are copied before the coroutine starts, so a later stream switch cannot
        // change what gets saved.
        val pos = currentPosition
        val dur = duration
        if (id != null && dur > 0) {
            viewModelScope.launch {
                repository.savePlaybackPosition(id, pos, dur)
            }
        }
    }

    fun resumePlayback() {
        // Prevent auto-resuming if there's an error or no active content
        if (isPlayerActive && playbackError == null) {
            Log.d("HERO_IPTV_PLAYER", "resumePlayback called. State: ${player.playbackState}, isPlaying: ${player.isPlaying}")
            // Idle and ended players must be prepared again before play has any effect.
            if (player.playbackState == androidx.media3.common.Player.STATE_IDLE || 
                player.playbackState == androidx.media3.common.Player.STATE_ENDED) {
                player.prepare()
            }
            player.playWhenReady = true
            player.play()
            // Restarts the ticker that pausePlayback stopped; the flag check prevents a duplicate
            // loop.
            startTicker()
        }
    }

    fun stopPlayback() {
        Log.d("HERO_IPTV_PLAYER", "stopPlayback called. Current ID: $currentStreamId")
        // Set to false FIRST to stop all reactive UI from trying to use the player
        isPlayerActive = false
        
        // Stop player operations immediately
        player.pause()
        // stop leaves the player idle, which forces the next loadStreamWithUrl to set a fresh
        // media item.
        player.stop()
        player.clearMediaItems()
        
        // Detach the video surface
        if (player is ExoPlayer) {
            player.setVideoSurface(null)
        }
        
        stopTicker()
        // The values are copied before the ID is cleared just below, because the save needs the
        // old stream.
        val id = currentStreamId
        val pos = currentPosition
        val dur = duration
        
        // Clearing the URL means a later load never takes the same-URL path.
        currentStreamUrl = ""
        currentStreamId = null
        
        // NonCancellable, so the save still runs when this is called from onCleared, after
        // viewModelScope has been cancelled.
        viewModelScope.launch(NonCancellable) {
            if (id != null && dur > 0) {
                Log.d("HERO_IPTV_PLAYER", "Saving position $pos for $id")
                repository.savePlaybackPosition(id, pos, dur)
            }
            Log.d("HERO_IPTV_PLAYER", "Playback fully stopped and cleared")
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The listener is removed before stopPlayback, so the state changes caused by stopping do
        // not reach its callbacks.
        player.removeListener(playerListener)
        stopPlayback()
    }
}
