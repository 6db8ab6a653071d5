/*
 * Tests MyPlaylistsViewModel's delete and connect paths against a real IptvRepositoryImpl, an
 * in-memory Room database and the panel PanelStandIn serves from a per-test copy of
 * stubs/panel.json. setUp edits that copy so the panel knows this device, then stores the matching
 * device key and the panel URL in preferences, and only then builds the repository. connect starts
 * a connection and polls connectState until it leaves Loading. Tests then compare that final state
 * and the repository's active credentials.
 */
package com.evdavel.xp.presentation.playlists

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
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyPlaylistsViewModelTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var standIn: PanelStandIn
    private lateinit var db: AppDatabase
    private lateinit var repository: IptvRepositoryImpl

    @Before
    fun setUp() {
        // The stand-in holds this device (its activation code, key KEY1) with remote playlist "r1"
        val data = tmp.newFile("panel.json")
        // Only the temporary copy is edited; DeviceHardwareId gives the activation code for this
        // test context.
        data.writeText(File("stubs/panel.json").readText().replace("11111111", DeviceHardwareId.getActivationCode(context)))
        standIn = PanelStandIn(data).start()
        // commit() stores the key synchronously, before any view model exists.
        context.getSharedPreferences("hero_activation", Context.MODE_PRIVATE).edit().putString("device_key", "KEY1").commit()
        val prefs = context.getSharedPreferences("evdavel_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("remote_api_url", "${standIn.baseUrl}/api.php").commit()
        // Under Robolectric the test thread is the main thread, and Room refuses queries there
        // without allowMainThreadQueries.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        val retrofit = NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(context))
        repository = IptvRepositoryImpl(NetworkModule.provideXtreamApiService(retrofit), NetworkModule.provideM3uParser(), db.channelDao(), prefs)
    }

    @After
    fun tearDown() {
        // Runs what the view models' state writes queued for Compose, so a later screen test
        // in this JVM does not wait on it forever.
        shadowOf(Looper.getMainLooper()).idle()
        standIn.stop()
        db.close()
    }

    private fun local() = UserCredentials(serverUrl = standIn.baseUrl, username = "demo", password = "secret")
    /**
     * The same account as local(), flagged remote under the given id.
     */
    private fun remote(id: String) = local().copy(isRemote = true, remoteId = id)
    /**
     * A new view model on each call, reading the repository as it stands at that moment.
     */
    private fun viewModel() = MyPlaylistsViewModel(repository, AuthenticateUserUseCase(repository))

    private fun connect(viewModel: MyPlaylistsViewModel, playlist: UserCredentials): Any {
        viewModel.connectToPlaylist(playlist, context)
        val end = System.currentTimeMillis() + 10_000
        // Stops after 10 s even while still Loading and returns that state, so a timeout shows up
        // in the assertion.
        while (viewModel.connectState == PlaylistsState.Loading && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return viewModel.connectState
    }

    @Test
    fun deletingTheActivePlaylistMatchesByRemoteIdOrElseKey() {
        // Both remote: the same remote id with other fields is the active one, so it logs out
        repository.saveCredentials(remote("r1"))
        viewModel().deletePlaylist(remote("r1").copy(username = "other"))
        assertNull(repository.getCredentials())
        // Both remote: the same key with another remote id is not
        repository.saveCredentials(remote("r1"))
        viewModel().deletePlaylist(remote("r2"))
        assertEquals("r1", repository.getCredentials()?.remoteId)
        // One local: the key decides
        repository.saveCredentials(local())
        viewModel().deletePlaylist(remote("r1"))
        assertNull(repository.getCredentials())
    }

    @Test
    fun remotePlaylistMissingFromTheServerListIsRemoved() {
        // r9 is saved and active, but the panel's device holds only r1.
        repository.saveToPlaylists(remote("r9"))
        repository.saveCredentials(remote("r9"))
        val viewModel = viewModel()
        // The error comes back through connectState, the active credentials are cleared, and the
        // list state shows no saved playlists.
        assertEquals(PlaylistsState.Error("Playlist was deleted on the server."), connect(viewModel, remote("r9")))
        assertNull(repository.getCredentials())
        assertEquals(PlaylistsState.Success(emptyList()), viewModel.state)
    }

    @Test
    fun remotePlaylistStillOnTheServerConnects() {
        // r1 exists on the panel, so the connect succeeds and r1 becomes active; it was never
        // saved, so the list stays empty.
        assertEquals(PlaylistsState.Success(emptyList()), connect(viewModel(), remote("r1")))
        assertEquals("r1", repository.getCredentials()?.remoteId)
    }
}
