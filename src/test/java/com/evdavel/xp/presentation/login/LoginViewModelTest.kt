/*
 * Drives LoginViewModel's remote sync, activation and category paths against a real
 * IptvRepositoryImpl, an in-memory Room database and the panel that PanelStandIn serves from a
 * temporary copy of stubs/panel.json. Each test first shapes the panel data with writeDevice or
 * the saved playlists. It then calls one view model method and polls with await until the
 * repository or loginState shows the outcome. setUp must point the remote_api_url preference at
 * the panel before the repository is built. tearDown drains the main looper before it stops the
 * panel and closes the database.
 */
package com.evdavel.xp.presentation.login

import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.evdavel.xp.data.local.AppDatabase
import com.evdavel.xp.data.repository.IptvRepositoryImpl
import com.evdavel.xp.data.utils.DeviceHardwareId
import com.evdavel.xp.di.NetworkModule
import com.evdavel.xp.domain.models.UserCredentials
import com.evdavel.xp.domain.use_cases.AuthenticateUserUseCase
import com.evdavel.xp.standin.PanelStandIn
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Writes the sample data with this device (the code and key DeviceHardwareId gives) holding the
 * given remote playlists (id to name), each on the stand-in's demo account.
 */
internal fun writeDevice(dataFile: File, context: Context, vararg playlists: Pair<String, String>) {
    // Starts from the sample file on each call, not from dataFile, so a second call replaces the
    // device rather than adding to it.
    val data = JsonParser.parseString(File("stubs/panel.json").readText()).asJsonObject
    val list = JsonArray()
    // Each pair becomes one playlist entry, in call order; with no pairs the device holds an empty
    // playlists array.
    playlists.forEach { (id, name) ->
        list.add(JsonObject().apply {
            addProperty("id", id)
            addProperty("name", name)
            // The server URL is left as the {BASE} token, which the panel data file uses for the
            // panel's own address.
            addProperty("server_url", "{BASE}")
            addProperty("username", "demo")
            addProperty("password", "secret")
            addProperty("m3u_url", "")
        })
    }
    val device = JsonObject().apply {
        // Both values come from DeviceHardwareId for this test context, so the device entry
        // matches the code and key this JVM reports.
        addProperty("code", DeviceHardwareId.getActivationCode(context))
        addProperty("key", DeviceHardwareId.getDeviceKey(context))
        add("playlists", list)
    }
    // Any devices array from the sample is replaced by this single device.
    data.add("devices", JsonArray().apply { add(device) })
    // Gson's toString output is compact, with no spaces after colons, and the password replace in
    // a later test relies on that form.
    dataFile.writeText(data.toString())
}

@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var dataFile: File
    private lateinit var standIn: PanelStandIn
    private lateinit var db: AppDatabase
    private lateinit var repository: IptvRepositoryImpl
    private lateinit var viewModel: LoginViewModel

    @Before
    fun setUp() {
        // A per-test copy, so tests that rewrite it never change stubs/panel.json.
        dataFile = tmp.newFile("panel.json").apply { writeText(File("stubs/panel.json").readText()) }
        standIn = PanelStandIn(dataFile).start()
        val prefs = context.getSharedPreferences("evdavel_prefs", Context.MODE_PRIVATE)
        // commit() writes synchronously, so the URL is in place before the repository and view
        // model below are built.
        prefs.edit().putString("remote_api_url", "${standIn.baseUrl}/api.php").commit()
        // Under Robolectric the test thread is the main thread, and Room refuses queries there
        // without allowMainThreadQueries.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        val retrofit = NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(context))
        repository = IptvRepositoryImpl(NetworkModule.provideXtreamApiService(retrofit), NetworkModule.provideM3uParser(), db.channelDao(), prefs)
        // The use case and the view model share this repository, so the tests read back exactly
        // what the view model wrote.
        viewModel = LoginViewModel(AuthenticateUserUseCase(repository), repository)
    }

    @After
    fun tearDown() {
        // Runs what the view models' state writes queued for Compose, so a later screen test
        // in this JVM does not wait on it forever.
        shadowOf(Looper.getMainLooper()).idle()
        standIn.stop()
        db.close()
    }

    /**
     * isRemote follows remoteId: passing an id makes a remote playlist, and leaving it null makes
     * a local one, both on the panel's demo account.
     */
    private fun xtream(name: String, remoteId: String? = null) = UserCredentials(
        serverUrl = standIn.baseUrl, username = "demo", password = "secret",
        isRemote = remoteId != null, remoteId = remoteId, playlistName = name
    )

    /**
     * Puts a playlist into the saved list first and then makes it the active credentials.
     */
    private fun activate(credentials: UserCredentials) {
        repository.saveToPlaylists(credentials)
        repository.saveCredentials(credentials)
    }

    // The view model's coroutines resume on the main looper, which this runs until the condition holds
    private fun await(condition: () -> Boolean) {
        // Gives up after 20 s with an IllegalStateException; the 20 ms sleep lets background
        // network and database work move on between looper runs.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not reached" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun savedNames() = repository.getSavedPlaylists().map { it.playlistName }

    @Test
    fun changedRemotePlaylistIsSavedAndReactivated() {
        writeDevice(dataFile, context, "r1" to "Remote Demo")
        // The active r1 carries an old name while the panel's r1 is "Remote Demo", so the sync
        // must rename the saved entry without adding a second one and activate it again.
        activate(xtream("Old Name", "r1"))
        viewModel.autoSyncRemote(context)
        await { repository.getCredentials()?.playlistName == "Remote Demo" }
        assertEquals(listOf("Remote Demo"), savedNames())
    }

    @Test
    fun remotePlaylistGoneFromServerIsDeletedAndLoggedOut() {
        // Only r1 is on the panel, while r2 is both saved and active, so the sync drops r2 and
        // clears the active credentials but keeps r1's entry.
        writeDevice(dataFile, context, "r1" to "Remote Demo")
        repository.saveToPlaylists(xtream("Remote Demo", "r1"))
        activate(xtream("Gone", "r2"))
        viewModel.autoSyncRemote(context)
        await { repository.getCredentials() == null }
        assertEquals(listOf("Remote Demo"), savedNames())
    }

    @Test
    fun assignedPlaylistThatFailsToLogInIsShownAsAnError() {
        writeDevice(dataFile, context, "r1" to "Remote Demo")
        // The account's password changed on the panel, so the assigned playlist's is wrong
        dataFile.writeText(dataFile.readText().replaceFirst("\"password\":\"secret\"", "\"password\":\"changed\""))
        // Nothing is saved beforehand, so activation comes only from the device's assignment on
        // the panel; a failed login must leave no active credentials.
        viewModel.syncRemoteActivation(context)
        await { viewModel.loginState != LoginState.Idle }
        assertEquals(LoginState.Error("Authentication failed. Check credentials."), viewModel.loginState)
        assertEquals(null, repository.getCredentials())
    }

    @Test
    fun serverWithNoPlaylistFallsBackToTheLocalOne() {
        // Without writeDevice the panel keeps the sample data copied in setUp, where this device
        // has no playlist, so r2 is dropped and the local "Home" becomes active.
        repository.saveToPlaylists(xtream("Home"))
        activate(xtream("Gone", "r2"))
        viewModel.autoSyncRemote(context)
        await { repository.getCredentials()?.playlistName == "Home" }
        assertEquals(listOf("Home"), savedNames())
    }

    @Test
    fun nothingLeftSwitchesToDemoMode() {
        // With an empty list and no active playlist, the sync ends on "Demo Mode" credentials and
        // sets the logout state.
        viewModel.autoSyncRemote(context)
        await { repository.getCredentials()?.playlistName == "Demo Mode" }
        assertEquals(LoginState.LogoutTriggered, viewModel.loginState)
    }

    @Test
    fun categoryClickUsesDemoModeThenTheFirstSavedPlaylist() {
        // With nothing saved, the click activates "Demo Mode" asynchronously, hence the await.
        viewModel.onCategoryClick("MOVIES")
        await { viewModel.loginState == LoginState.Success }
        assertEquals("Demo Mode", repository.getCredentials()?.playlistName)

        repository.saveToPlaylists(xtream("First"))
        // Second differs from First in its username as well as its name.
        repository.saveToPlaylists(xtream("Second").copy(username = "other"))
        viewModel.onCategoryClick("SERIES")
        // There is no await here: once playlists are saved, the click must set Success, the target
        // section and the first saved playlist before it returns.
        assertEquals(LoginState.Success, viewModel.loginState)
        assertEquals("SERIES", viewModel.targetSection)
        assertEquals("First", repository.getCredentials()?.playlistName)
    }
}
