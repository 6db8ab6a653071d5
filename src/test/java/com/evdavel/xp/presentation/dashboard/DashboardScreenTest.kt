/*
 * Exercises the dashboard through MainActivity's real UI against PanelStandIn. Each test stores a
 * playlist and the remote address, launches the activity and taps a home tile. It then drives the
 * screen by text and content descriptions. Requests are checked in the panel's request log, and
 * the player is found by walking the activity's views to its PlayerView. waitFor moves the main
 * looper, the Compose clock and real time together, since lists and playback arrive from other
 * threads.
 */
package com.evdavel.xp.presentation.dashboard

import android.app.Application
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.evdavel.xp.MainActivity
import com.evdavel.xp.data.repository.IptvRepositoryImpl
import com.evdavel.xp.di.AppModule
import com.evdavel.xp.di.NetworkModule
import com.evdavel.xp.domain.models.UserCredentials
import com.evdavel.xp.standin.PanelStandIn
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotEquals
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The dashboard's jobs, from the home screen of MainActivity, logged in to the stand-in panel. */
@RunWith(RobolectricTestRunner::class)
class DashboardScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val standIn = PanelStandIn().start()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = AppModule.provideSharedPreferences(app)
    /**
     * Shares prefs, so saveCredentials and the remote_api_url write go to the same preferences.
     */
    private val repository = IptvRepositoryImpl(
        NetworkModule.provideXtreamApiService(NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(app))),
        NetworkModule.provideM3uParser(),
        AppModule.provideAppDatabase(app).channelDao(),
        prefs,
    )
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun tearDown() {
        // scenario is lateinit and set by open(), which every test calls first.
        scenario.close()
        standIn.stop()
    }

    /** Saves the playlist as the active one, starts the app and taps the home tile. */
    private fun open(
        tile: String,
        credentials: UserCredentials = UserCredentials(serverUrl = standIn.baseUrl, username = "demo", password = "secret"),
    ) {
        // commit() writes synchronously, so both values are in place before launch.
        prefs.edit().putString("remote_api_url", "${standIn.baseUrl}/api.php").commit()
        repository.saveCredentials(credentials)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText(tile)
        compose.onNodeWithText(tile).performClick()
    }

    /** Runs the main looper in small steps, with real time for the stand-in and the player. */
    private fun waitFor(condition: () -> Boolean) {
        repeat(400) {
            if (condition()) return
            // Each of up to 400 rounds moves the looper and the Compose clock 50 ms and sleeps 10
            // ms of real time, about 4 s of sleep in all before failing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.mainClock.advanceTimeBy(50)
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    private fun waitForText(text: String) = waitFor {
        // fetchSemanticsNodes returns an empty list instead of failing when nothing matches, so it
        // can be polled.
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForNoText(text: String) = waitFor {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Matches by prefix, so the test names only the start of the logged request.
     */
    private fun requested(path: String) = waitFor { standIn.requests.any { it.startsWith(path) } }

    /** The app's player, read from the PlayerView on screen. */
    private fun player(): Player? {
        fun find(view: View): PlayerView? =
            view as? PlayerView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
        var player: Player? = null
        // onActivity runs the lookup on the main thread, so the result is passed out through a
        // local variable.
        scenario.onActivity { player = find(it.window.decorView)?.player }
        return player
    }

    @Test
    fun liveListsCategoriesAndChannelsAndPlaysTheTappedOne() {
        open("Live TV")
        waitForText("News Two")
        compose.onNodeWithText("Sports").assertExists()
        compose.onNodeWithText("Status: Active").assertExists()
        compose.onNodeWithContentDescription("Search").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("One")
        // Typing One filters the list until News Two has gone.
        waitForNoText("News Two")
        compose.onNodeWithText("News One").performClick()
        // Tapping the channel makes the player request its live m3u8 from the panel.
        requested("/live/demo/secret/101.m3u8")
        compose.onNodeWithText("Sports").performClick()
        waitForText("Sports One")
    }

    @Test
    fun movieTapPlaysFullscreenWithSeekAndLeavingStopsIt() {
        open("Movies")
        waitForText("Action Movie")
        compose.onNodeWithText("Comedy").performClick()
        waitForText("Comedy Movie")
        compose.onNodeWithText("Comedy Movie").performClick()
        // The movie's own container, mkv
        requested("/movie/demo/secret/1101.mkv")
        // The seek bar is the node that offers the SetProgress action.
        val seekBar = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
        waitFor { compose.onAllNodes(seekBar).fetchSemanticsNodes().isNotEmpty() }
        val player = player()!!
        // Setting progress to 1500 moves the player to 1500 ms, read right after.
        compose.onNode(seekBar).performSemanticsAction(SemanticsActions.SetProgress) { it(1500f) }
        assertEquals(1500L, player.currentPosition)
        compose.onNodeWithContentDescription("Back").performClick()
        waitForText("Comedy Movie")
        // Back leaves fullscreen and clears the movie from the player.
        assertEquals(0, player.mediaItemCount)
    }

    @Test
    fun seriesOpensSeasonsAndEpisodesAndAnEpisodePlaysAndBackKeepsTheSeason() {
        open("Series")
        waitForText("Drama Series")
        compose.onNodeWithText("Drama Series").performClick()
        waitForText("Season 2")
        // Season 1 shows first, with its episode 2. Second.
        compose.onNodeWithText("2. Second").assertExists()
        compose.onNodeWithText("Season 2").performClick()
        waitForText("1. Return")
        compose.onNodeWithText("1. Return").performClick()
        // The episode plays from the panel's series path, under episode id 30021.
        requested("/series/demo/secret/30021.mp4")
        compose.onNodeWithContentDescription("Back").performClick()
        // Back from fullscreen returns to the season chosen.
        waitForText("1. Return")
        // Season 1's episode is absent, so season 2 is still the one chosen.
        compose.onNodeWithText("2. Second").assertDoesNotExist()
        compose.onNodeWithContentDescription("Back to Series").performClick()
        // Back to Series closes the seasons and shows the series grid again.
        waitForNoText("Season 1")
        compose.onNodeWithText("Drama Series").assertExists()
    }

    @Test
    fun fullscreenButtonEntersAndAndroidBackLeavesWhileLiveKeepsPlayingAndPausesWithTheActivity() {
        open("Live TV")
        waitForText("News One")
        compose.onNodeWithText("News One").performClick()
        // The PlayerView appears once the channel is tapped.
        waitFor { player() != null }
        compose.onNodeWithContentDescription("Fullscreen").performClick()
        // In fullscreen the channel list is hidden, so News One disappears.
        waitForNoText("News One")
        compose.onNodeWithContentDescription("Back").assertExists()
        // Android back goes through the activity's OnBackPressedDispatcher, which leaves
        // fullscreen here.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("News One")
        scenario.onActivity { assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, it.requestedOrientation) }
        val player = player()!!
        // The live channel is still loaded after leaving fullscreen.
        assertEquals(1, player.mediaItemCount)
        // The activity's pause and resume pause and resume the player.
        scenario.moveToState(Lifecycle.State.STARTED)
        assertFalse(player.playWhenReady)
        scenario.moveToState(Lifecycle.State.RESUMED)
        assertTrue(player.playWhenReady)
    }

    @Test
    fun streamTheServerLacksShowsTheNotFoundMessage() {
        // The direct-stream URL names stream 999, which the panel answers with 404. The screen
        // shows this as the message below.
        open("Live TV", UserCredentials(isDirectStream = true, directStreamUrl = "${standIn.baseUrl}/live/demo/secret/999.m3u8"))
        waitForText("M3U8 Stream")
        compose.onNodeWithText("M3U8 Stream").performClick()
        waitForText("Content Not Found (404): This item is unavailable on the server.")
    }

    @Test
    fun drawerLogOutReturnsToLoginWithoutTheActivePlaylist() {
        // With its expiry known the playlist is not re-authenticated, so it is not kept among the
        // saved playlists that the home screen's start-up sync falls back to.
        open("Live TV", UserCredentials(serverUrl = standIn.baseUrl, username = "demo", password = "secret", expiryDate = "01-01-2100 00:00"))
        waitForText("News One")
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Log Out").performClick()
        waitForText("Live TV")
        // After log out, the saved credentials no longer point at the local panel.
        assertNotEquals(standIn.baseUrl, repository.getCredentials()?.serverUrl)
    }
}
