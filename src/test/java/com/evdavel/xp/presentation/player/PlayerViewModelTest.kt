/*
 * Checks how PlayerViewModel turns playback failures into user messages and how it restores and
 * saves a movie's resume position. It runs on the app's own ExoPlayer from PlayerModule, a real
 * IptvRepositoryImpl and the panel PanelStandIn serves. The player is wrapped in a
 * ForwardingPlayer that records each listener added, so a test can feed errors straight to the
 * view model's listener. JUnit builds a new instance for each test, so every test gets its own
 * started panel, player and view model. tearDown cancels the view model's scope and releases the
 * player before it drains the main looper and stops the panel.
 */
package com.evdavel.xp.presentation.player

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.test.core.app.ApplicationProvider
import com.evdavel.xp.data.repository.IptvRepositoryImpl
import com.evdavel.xp.di.AppModule
import com.evdavel.xp.di.NetworkModule
import com.evdavel.xp.di.PlayerModule
import com.evdavel.xp.domain.models.UserCredentials
import com.evdavel.xp.domain.use_cases.GetStreamUrlUseCase
import com.evdavel.xp.standin.PanelStandIn
import java.time.Duration
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** PlayerViewModel's error messages and resume positions, on the app's ExoPlayer. */
@RunWith(RobolectricTestRunner::class)
class PlayerViewModelTest {
    /**
     * Started as the instance is built, because the tests build stream URLs from its baseUrl.
     */
    private val standIn = PanelStandIn().start()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Built from the app's own DI providers rather than an in-memory database.
     */
    private val repository = IptvRepositoryImpl(
        NetworkModule.provideXtreamApiService(NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(app))),
        NetworkModule.provideM3uParser(),
        AppModule.provideAppDatabase(app).channelDao(),
        AppModule.provideSharedPreferences(app),
    )
    /**
     * Filled by the wrapper below, in the order the view model registers listeners.
     */
    private val listeners = mutableListOf<Player.Listener>()

    /** The app's player, keeping the view model's listener so a test can call it. */
    private val player = object : ForwardingPlayer(PlayerModule.provideExoPlayer(app)) {
        override fun addListener(listener: Player.Listener) {
            listeners += listener
            // Still passed on, so the real player also reports its events to the view model.
            super.addListener(listener)
        }
    }
    /**
     * Built after the wrapper exists, so every addListener call it makes is recorded.
     */
    private val viewModel = PlayerViewModel(player, repository, GetStreamUrlUseCase())

    @After
    fun tearDown() {
        // Stops the view model's coroutines before the player they could touch is released.
        viewModel.viewModelScope.cancel()
        player.release()
        // Lets Compose's snapshot dispatcher run what these state writes queued, before the looper
        // is reset for the next test.
        shadowOf(Looper.getMainLooper()).idle()
        standIn.stop()
    }

    @Test
    fun httpErrorsGetTheirMessages() {
        val dataSpec = DataSpec(Uri.parse("${standIn.baseUrl}/movie/demo/secret/1.mp4"))
        fun messageFor(cause: Exception): String? {
            // Calls the listener directly with a PlaybackException that wraps the given cause;
            // single() fails the test unless exactly one listener was added.
            listeners.single().onPlayerError(PlaybackException("failed", cause, PlaybackException.ERROR_CODE_IO_UNSPECIFIED))
            return viewModel.playbackError
        }
        // Builds an InvalidResponseCodeException with only the status code set: no message,
        // headers or body.
        fun status(code: Int) = HttpDataSource.InvalidResponseCodeException(code, null, null, emptyMap(), dataSpec, ByteArray(0))
        assertEquals("Access Denied (401): Check subscription or connections.", messageFor(status(401)))
        assertEquals("Content Not Found (551): This item is unavailable on the server.", messageFor(status(551)))
        assertEquals("Server Error (500): Provider technical issue.", messageFor(status(500)))
        // 502 gets the general "Playback Error" wording with its code in brackets.
        assertEquals("Playback Error (502): Contact your provider.", messageFor(status(502)))
        // A transport failure with no status code gets the network message instead.
        assertEquals(
            "Network Error: Please check your internet connection.",
            messageFor(HttpDataSource.HttpDataSourceException(dataSpec, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, HttpDataSource.HttpDataSourceException.TYPE_OPEN)),
        )
    }

    @Test
    fun savedPositionIsRestoredOnTheNextLoad() {
        // Stores 12 s for item 1001, with 30_000 as the third argument, before any load, so
        // loadStream has a position to resume.
        runBlocking { repository.savePlaybackPosition("1001", 12_000, 30_000) }
        // The type "movie", the demo user, the password secret and id 1001 give
        // /movie/demo/secret/1001.mp4 under the panel's base URL.
        viewModel.loadStream("1001", "movie", null, UserCredentials(serverUrl = standIn.baseUrl, username = "demo", password = "secret"))
        // Small steps, so the check comes before the player has loaded the clip.
        for (step in 1..100) {
            if (viewModel.currentStreamUrl.isNotEmpty()) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertEquals("${standIn.baseUrl}/movie/demo/secret/1001.mp4", viewModel.currentStreamUrl)
        // The view model has already moved the player to the saved 12 s when the URL is set.
        assertEquals(12_000L, player.currentPosition)

        // Closing the screen that holds the view model saves where the movie stands
        for (step in 1..200) {
            // Waits up to 200 rounds for a known duration, which the player reports only after
            // preparing the clip, so the seek below lands in loaded media.
            if (viewModel.duration > 0) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        viewModel.seekTo(15_000)
        // Clearing a ViewModelStore calls the view model's onCleared, the same hook a closed
        // screen triggers.
        ViewModelStore().apply { put("player", viewModel) }.clear()
        for (step in 1..100) {
            // Polls until the stored value moves off 12 s, because the save finishes
            // asynchronously after clear.
            if (runBlocking { repository.getPlaybackPosition("1001") } != 12_000L) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        // Expects 15 s, the position of the seek, not the earlier 12 s.
        assertEquals(15_000L, runBlocking { repository.getPlaybackPosition("1001") })
    }
}
