/*
 * Drives DashboardViewModel, its click and fullscreen-exit actions, and PlayerViewModel directly,
 * with no screen. They reach PanelStandIn through a real IptvRepositoryImpl. Their work finishes
 * on network threads and the main looper, so waitFor polls a condition while running both. The
 * tests cover a series tap under Xtream and direct-stream logins, dropping an answer that arrives
 * after the section changed, and which sections keep playing after fullscreen ends.
 */
package com.evdavel.xp.presentation.dashboard

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.evdavel.xp.data.repository.IptvRepositoryImpl
import com.evdavel.xp.di.AppModule
import com.evdavel.xp.di.NetworkModule
import com.evdavel.xp.di.PlayerModule
import com.evdavel.xp.domain.models.LiveChannel
import com.evdavel.xp.domain.models.UserCredentials
import com.evdavel.xp.domain.use_cases.GetCategoriesUseCase
import com.evdavel.xp.domain.use_cases.GetStreamUrlUseCase
import com.evdavel.xp.presentation.player.PlayerViewModel
import com.evdavel.xp.standin.PanelStandIn
import java.time.Duration
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The dashboard actions' branches, on the real view models against the stand-in panel. */
@RunWith(RobolectricTestRunner::class)
class DashboardRulesTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own running panel, view
     * models and player.
     */
    private val standIn = PanelStandIn().start()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val repository = IptvRepositoryImpl(
        NetworkModule.provideXtreamApiService(NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(app))),
        NetworkModule.provideM3uParser(),
        AppModule.provideAppDatabase(app).channelDao(),
        AppModule.provideSharedPreferences(app),
    )
    private val viewModel = DashboardViewModel(GetCategoriesUseCase(repository), repository)
    private val playerViewModel = PlayerViewModel(PlayerModule.provideExoPlayer(app), repository, GetStreamUrlUseCase())
    private val xtream = UserCredentials(serverUrl = standIn.baseUrl, username = "demo", password = "secret")
    /**
     * The actions write this flag, and the assertions read it back.
     */
    private val isFullscreen = mutableStateOf(false)

    @After
    fun tearDown() {
        // The view models belong to no screen here, so their coroutines end with the test.
        viewModel.viewModelScope.cancel()
        playerViewModel.viewModelScope.cancel()
        playerViewModel.player.release()
        // Lets Compose's snapshot dispatcher run what these state writes queued, before the looper
        // is reset for the next test.
        shadowOf(Looper.getMainLooper()).idle()
        standIn.stop()
    }

    /**
     * Up to 400 rounds, each moving the main looper 50 ms and sleeping 10 ms of real time so
     * network answers can land. That is about 4 s of real sleep before failing.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(400) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    @Test
    fun seriesTapOpensDetailsButPlaysFullscreenForADirectLogin() {
        // MovieGridItemClick is invoked as a function with the tapped item.
        val click = MovieGridItemClick(viewModel, null, playerViewModel, mutableStateOf(null), isFullscreen)
        repository.saveCredentials(xtream)
        viewModel.loadData("SERIES")
        waitFor { viewModel.dashboardState is DashboardState.Success }
        val series = (viewModel.dashboardState as DashboardState.Success).channels.single()
        // With Xtream credentials saved, tapping a series loads its details and neither enters
        // fullscreen nor starts the player.
        click(series)
        waitFor { viewModel.selectedSeriesDetails != null }
        assertFalse(isFullscreen.value)
        assertFalse(playerViewModel.isPlayerActive)

        val url = "${standIn.baseUrl}/series/demo/secret/30011.mp4"
        repository.saveCredentials(UserCredentials(isDirectStream = true, directStreamUrl = url))
        viewModel.loadData("SERIES")
        // Under direct-stream credentials the tap plays the item's directSource itself. Fullscreen
        // is set during the call and details stay null; the player gets the URL later.
        click(series.copy(directSource = url))
        assertTrue(isFullscreen.value)
        assertNull(viewModel.selectedSeriesDetails)
        waitFor { playerViewModel.currentStreamUrl == url }
    }

    @Test
    fun aLateAnswerForTheSectionLeftIsDropped() {
        repository.saveCredentials(xtream)
        viewModel.loadData("MOVIES")
        waitFor { viewModel.dashboardState is DashboardState.Success }
        fun shown() = (viewModel.dashboardState as DashboardState.Success).let { state ->
            state.categories.map { it.categoryName } to state.channels.map { it.name }
        }
        // The MOVIES categories and titles that must still show after each abandoned load.
        val movies = shown()
        // Live TV's categories and Sports' channels come from the stand-in while the movies, kept
        // from before, show at once.
        fun leaveWhileLoading(request: String, start: () -> Unit) {
            // Starts a load and returns to MOVIES at once. It then waits until the panel has the
            // abandoned request and gives its answer 20 rounds of looper time before checking that
            // nothing changed.
            start()
            viewModel.loadData("MOVIES")
            waitFor { standIn.requests.any { it.endsWith(request) } }
            repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
            assertEquals(movies, shown())
        }
        leaveWhileLoading("action=get_live_categories") { viewModel.loadData("LIVE") }
        // LIVE is then loaded for real, so the next case abandons a category pick made inside it.
        viewModel.loadData("LIVE")
        waitFor { viewModel.dashboardState is DashboardState.Success && viewModel.currentSection == "LIVE" }
        // Picking category 2 asks for its streams. That late answer must not replace the movie
        // list either.
        leaveWhileLoading("action=get_live_streams&category_id=2") { viewModel.selectCategory("2") }
    }

    @Test
    fun leavingFullscreenStopsMoviesAndSeriesButNotLive() {
        val exit = ExitFullscreenAction(viewModel, playerViewModel, null, isFullscreen)
        val channel = LiveChannel(1, "News One", "live", "101", "", null, "", "1", null, 0, "", 0)
        repository.saveCredentials(xtream)
        // Each pair is a section and whether the player stays active after exit. The section also
        // serves as the assertion message.
        for ((section, keepsPlaying) in listOf("LIVE" to true, "MOVIES" to false, "SERIES" to false)) {
            viewModel.loadData(section)
            // The same live channel is loaded in every section, so only the section decides the
            // outcome.
            playerViewModel.loadStream(channel.streamId, "live", null, xtream)
            isFullscreen.value = true
            exit()
            assertFalse(isFullscreen.value)
            assertEquals(section, keepsPlaying, playerViewModel.isPlayerActive)
        }
    }
}
