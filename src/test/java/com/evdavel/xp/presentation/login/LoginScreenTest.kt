/*
 * Checks the home and login screens of MainActivity against PanelStandIn. A rule chain copies
 * stubs/panel.json to a temporary file, starts the panel on it and stores its api.php address.
 * Only then does the Compose rule launch the activity. Helpers wait up to 20 s for text, scroll
 * each tile or field into view before using it, and read results from the preferences the app
 * saves. Tests cover the tiles, adding Xtream, M3U and direct playlists with their errors, and
 * remote activation.
 */
package com.evdavel.xp.presentation.login

import android.content.Context
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.evdavel.xp.MainActivity
import com.evdavel.xp.data.utils.DeviceHardwareId
import com.evdavel.xp.standin.PanelStandIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    private val tmp = TemporaryFolder()
    private val compose = createAndroidComposeRule<MainActivity>()
    private lateinit var dataFile: File
    private lateinit var standIn: PanelStandIn
    /**
     * Getters, so each use fetches the context and preferences again.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val prefs get() = context.getSharedPreferences("evdavel_prefs", Context.MODE_PRIVATE)

    // The stand-in runs and the remote panel setting points at it before the activity starts
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(tmp).around(object : ExternalResource() {
        override fun before() {
            dataFile = tmp.newFile("panel.json").apply { writeText(File("stubs/panel.json").readText()) }
            standIn = PanelStandIn(dataFile).start()
            prefs.edit().putString("remote_api_url", "${standIn.baseUrl}/api.php").commit()
        }

        override fun after() = standIn.stop()
    }).around(compose)

    /**
     * onAllNodesWithText finds nothing without failing, so waitUntil can poll it for up to 20 s.
     */
    private fun waitForText(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    // The start-up sync finds no playlist for this device on the server and shows Demo Mode
    private fun home() = waitForText("Demo Mode")

    // The home screen has left for the dashboard
    private fun awaitDashboard() = compose.waitUntil(20_000) {
        // The dashboard counts as open once the Remote Activation tile has left the tree.
        compose.onAllNodesWithText("Remote Activation").fetchSemanticsNodes().isEmpty()
    }

    /**
     * Scrolls first, since lower tiles and form fields may be off screen.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * performTextReplacement swaps the whole field text rather than adding to it.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextReplacement(text)

    private fun openForm(mode: String) {
        home()
        tap("Add Playlist")
        tap(mode)
    }

    @Test
    fun homeShowsTilesAndATileWithoutPlaylistOpensDemoMode() {
        home()
        listOf("Live TV", "Movies", "Series", "Add Playlist", "My Playlists", "Remote Activation", "Settings", "Privacy Policy")
            .forEach { compose.onNodeWithText(it).performScrollTo().assertIsDisplayed() }
        tap("Series")
        awaitDashboard()
        // Tapping a tile with no playlist saves Demo Mode as the playlist name.
        assertEquals("Demo Mode", prefs.getString("playlistName", null))
    }

    @Test
    fun addsAnXtreamAccount() {
        openForm("Xtream")
        type("Playlist Name", "My Panel")
        type("Server URL (or paste full link)", standIn.baseUrl)
        type("Username", "demo")
        type("Password", "secret")
        tap("Connect")
        awaitDashboard()
        assertEquals(standIn.baseUrl, prefs.getString("serverUrl", null))
        assertEquals("My Panel", prefs.getString("playlistName", null))
        // The saved status comes from the panel's login answer.
        assertEquals("Active", prefs.getString("accountStatus", null))
    }

    @Test
    fun emptyFieldsAndAWrongPasswordShowTheirErrors() {
        openForm("Xtream")
        tap("Connect")
        // Empty fields are caught on tap, before any request, so the message is checked without
        // waiting.
        compose.onNodeWithText("Please fill server URL, username, and password").assertExists()
        type("Server URL (or paste full link)", standIn.baseUrl)
        type("Username", "demo")
        type("Password", "wrong")
        tap("Connect")
        // The wrong password needs the panel's answer, so this message is awaited.
        waitForText("Authentication failed. Check credentials.")
    }

    @Test
    fun pastingAGetPhpLinkFillsTheFields() {
        openForm("Xtream")
        type("Server URL (or paste full link)", "${standIn.baseUrl}/get.php?username=demo&password=secret&type=m3u")
        // The pasted link is split: the field keeps the base URL, and the query fills username and
        // password.
        compose.onNodeWithText("Server URL (or paste full link)").assert(hasText(standIn.baseUrl))
        compose.onNodeWithText("Username").assert(hasText("demo"))
        // The visibility toggle is tapped before the password text is read.
        compose.onNodeWithContentDescription("Show password").performScrollTo().performClick()
        compose.onNodeWithText("Password").assert(hasText("secret"))
    }

    @Test
    fun addsAnM3uUrl() {
        openForm("M3U")
        type("M3U Playlist URL", "${standIn.baseUrl}/get.php?username=demo&password=secret&type=m3u_plus")
        tap("Connect")
        awaitDashboard()
        // A get.php link with credentials is added as the Xtream account it names
        assertEquals(standIn.baseUrl, prefs.getString("serverUrl", null))
        assertTrue(standIn.requests.any { it.startsWith("/player_api.php?username=demo&password=secret") })
    }

    @Test
    fun addsADirectStream() {
        openForm("Direct")
        type("Direct M3U8 URL", "ftp://example/stream")
        tap("Connect")
        // The ftp URL is refused at once, with this message, before any request.
        compose.onNodeWithText("Please enter a valid M3U8 stream URL").assertExists()
        type("Direct M3U8 URL", "${standIn.baseUrl}/live/demo/secret/101.m3u8")
        tap("Connect")
        awaitDashboard()
        // Connecting with the valid URL saves the isDirectStream flag.
        assertTrue(prefs.getBoolean("isDirectStream", false))
    }

    @Test
    fun remoteActivationWaitsThenOpensTheAssignedPlaylist() {
        home()
        tap("Remote Activation")
        // The code and key on screen are the ones DeviceHardwareId gives for this context.
        compose.onNodeWithText(DeviceHardwareId.getActivationCode(context)).assertExists()
        compose.onNodeWithText(DeviceHardwareId.getDeviceKey(context)).assertExists()
        tap("I HAVE ACTIVATED")
        // No playlist is assigned to this device yet, so the server's message is shown.
        waitForText("No playlist added yet")

        // writeDevice is given the data file, the context and the pair "r1" to "Remote Demo". The
        // next tap then opens the dashboard with that playlist name and isRemote set.
        writeDevice(dataFile, context, "r1" to "Remote Demo")
        tap("I HAVE ACTIVATED")
        awaitDashboard()
        assertEquals("Remote Demo", prefs.getString("playlistName", null))
        assertTrue(prefs.getBoolean("isRemote", false))
    }
}
