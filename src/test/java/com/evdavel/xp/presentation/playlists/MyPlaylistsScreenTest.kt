/*
 * Exercises the My Playlists screen inside the real MainActivity and navigation graph. It starts
 * with two saved playlists, an Xtream login and a direct stream, both pointing at the panel
 * PanelStandIn serves. The panel rule starts the panel and writes the preferences before the
 * Compose rule launches the activity. openPlaylists then sets up a graph whose NavHostController
 * the test can read, waits until the home screen stops sending requests, and navigates to My
 * Playlists. Tests press the buttons on one playlist's card through cardButton and check the
 * displayed text or the current route.
 */
package com.evdavel.xp.presentation.playlists

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.evdavel.xp.MainActivity
import com.evdavel.xp.domain.models.UserCredentials
import com.evdavel.xp.presentation.navigation.AppNavGraph
import com.evdavel.xp.presentation.navigation.Routes
import com.evdavel.xp.presentation.theme.EvdaVelTheme
import com.evdavel.xp.standin.PanelStandIn
import com.google.gson.Gson
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyPlaylistsScreenTest {
    private val standIn = PanelStandIn()
    private val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("evdavel_prefs", 0)
    /**
     * Getters, so baseUrl is read each time they are used, after before() has started the panel.
     */
    private val xtream get() = UserCredentials(standIn.baseUrl, "demo", "secret", playlistName = "Panel Xtream")
    /**
     * A direct-stream playlist that holds only a stream URL and no server login.
     */
    private val direct get() = UserCredentials(isDirectStream = true, directStreamUrl = "${standIn.baseUrl}/live/demo/secret/101.ts", playlistName = "Panel Direct")

    // The app talks to the stand-in and has two saved playlists before the activity starts.
    private val panel = object : ExternalResource() {
        override fun before() {
            standIn.start()
            // Saved with the direct playlist first, before the activity exists.
            save(direct, xtream)
        }
        override fun after() = standIn.stop()
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(panel).around(compose)

    private lateinit var nav: NavHostController

    private fun save(vararg playlists: UserCredentials) {
        // Gson writes the vararg array as a JSON array under saved_playlists, and commit()
        // finishes the write before returning.
        prefs.edit().putString("remote_api_url", "${standIn.baseUrl}/api.php")
            .putString("saved_playlists", Gson().toJson(playlists)).commit()
    }

    /**
     * Reads the route on the UI thread once Compose is idle; it is null when no destination is
     * shown.
     */
    private fun route() = compose.runOnIdle { nav.currentBackStackEntry?.destination?.route }

    // Shows the app's graph with a readable controller, lets the home screen's start-up sync end
    // (no new request after an idle), then opens My Playlists.
    private fun openPlaylists(afterSync: () -> Unit = {}) {
        compose.runOnUiThread {
            // Replaces the activity's content with the app's graph around a controller kept in
            // nav.
            compose.activity.setContent { EvdaVelTheme { nav = rememberNavController(); AppNavGraph(nav) } }
        }
        var seen: Int
        // Repeats until an idle plus 300 ms adds no request to the panel's log, and takes the sync
        // as finished at that point.
        do {
            seen = standIn.requests.size
            compose.waitForIdle()
            Thread.sleep(300)
        } while (seen != standIn.requests.size)
        // Runs between the sync and the navigation, so the screen reads what it writes only when
        // it opens.
        afterSync()
        compose.runOnUiThread { nav.navigate(Routes.MY_PLAYLISTS) }
        compose.waitForIdle()
    }

    private fun cardButton(button: String, playlist: String) =
        compose.onNode((hasText(button) or hasContentDescription(button)) and hasAnySibling(hasText(playlist)))

    @Test
    fun listsBothAndDeletesOnlyWhenConfirmed() {
        openPlaylists()
        compose.onNodeWithText("Panel Xtream").assertExists()
        // Cancel in the dialog must keep the playlist; only Delete removes it, and the other card
        // stays.
        cardButton("Delete Playlist", "Panel Direct").performClick()
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Panel Direct").assertExists()

        cardButton("Delete Playlist", "Panel Direct").performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Panel Direct").assertDoesNotExist()
        compose.onNodeWithText("Panel Xtream").assertExists()
    }

    @Test
    fun connectOpensTheDashboard() {
        openPlaylists()
        cardButton("Connect", "Panel Xtream").performClick()
        // Allows up to 10 s, because connecting logs in against the panel before it navigates.
        compose.waitUntil(10_000) { route() == Routes.DASHBOARD }
    }

    @Test
    fun remotePlaylistTheServerNoLongerHoldsIsRemoved() {
        // Written after the sync, a single remote playlist with id r9 replaces both saved entries,
        // and the panel holds no such id.
        openPlaylists { save(xtream.copy(isRemote = true, remoteId = "r9", playlistName = "Panel Remote")) }
        cardButton("Connect", "Panel Remote").performClick()
        compose.waitUntil(10_000) {
            // fetchSemanticsNodes is used instead of an assertion, so waitUntil keeps polling
            // rather than failing on the first miss.
            compose.onAllNodes(hasText("Playlist was deleted on the server.")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Panel Remote").assertDoesNotExist()
    }

    @Test
    fun addOpensTheFormAndBackReturns() {
        openPlaylists()
        compose.onNodeWithContentDescription("Add Playlist").performClick()
        compose.waitUntil(5_000) { route() == Routes.LOGIN }
        // The form opens with its fields shown, passed as the showFields route argument.
        compose.runOnIdle { assert(nav.currentBackStackEntry?.arguments?.getString("showFields") == "true") }

        compose.runOnUiThread { nav.navigate(Routes.MY_PLAYLISTS) }
        // Back from My Playlists returns to the login route beneath it.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitUntil(5_000) { route() == Routes.LOGIN }
    }
}
