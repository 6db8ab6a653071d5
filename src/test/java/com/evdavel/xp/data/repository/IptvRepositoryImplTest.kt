/*
 * Runs IptvRepositoryImpl against PanelStandIn over HTTP. It uses the Retrofit and OkHttp built by
 * NetworkModule, an in-memory Room database and the app's shared preferences. Each test starts a
 * new panel on a temporary copy of stubs/panel.json. editAccount rewrites that copy between calls,
 * and the later answers follow the edit. The tests cover Xtream and M3U login, category and stream
 * lists, series info, EPG, remote device config, favourites and saved playback positions.
 */
package com.evdavel.xp.data.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.evdavel.xp.data.local.AppDatabase
import com.evdavel.xp.data.remote.RemoteData
import com.evdavel.xp.di.NetworkModule
import com.evdavel.xp.domain.models.UserCredentials
import com.evdavel.xp.standin.PanelStandIn
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.TimeZone
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IptvRepositoryImplTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var dataFile: File
    private lateinit var server: PanelStandIn
    private lateinit var db: AppDatabase
    private lateinit var prefs: SharedPreferences
    private lateinit var repo: IptvRepositoryImpl
    private lateinit var demo: UserCredentials

    @Before
    fun setUp() {
        // A copy of the sample data, so a test can change what the stand-in answers
        dataFile = tmp.newFile("panel.json").apply { writeText(File("stubs/panel.json").readText()) }
        server = PanelStandIn(dataFile).start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The DAO is called from the test thread inside runBlocking, so main-thread queries are
        // allowed here.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        prefs = context.getSharedPreferences("evdavel_prefs", Context.MODE_PRIVATE)
        val retrofit = NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(context))
        repo = IptvRepositoryImpl(NetworkModule.provideXtreamApiService(retrofit), NetworkModule.provideM3uParser(), db.channelDao(), prefs)
        // demo matches the first account in the data file, the one editAccount changes.
        demo = UserCredentials(serverUrl = server.baseUrl, username = "demo", password = "secret")
    }

    @After
    fun tearDown() {
        server.stop()
        db.close()
    }

    /**
     * Parses the data file, hands the first entry of accounts to edit to change in place, then
     * writes the whole document back so the next request sees it.
     */
    private fun editAccount(edit: (JsonObject) -> Unit) {
        val data = JsonParser.parseString(dataFile.readText()).asJsonObject
        edit(data.getAsJsonArray("accounts")[0].asJsonObject)
        dataFile.writeText(data.toString())
    }

    @Test
    fun xtreamLoginSavesTheAccountAndAWrongPasswordFails() = runBlocking {
        // What OkHttp logs; this build is not debuggable, so the account's password stays out
        val logged = mutableListOf<String>()
        val okHttpLog = object : Handler() {
            // Keeps the message of each record published to the OkHttpClient logger while this
            // handler is attached.
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(okHttpLog)
        assertTrue(repo.authenticate(demo.copy(playlistName = "Mine")).getOrThrow())
        // The handler is removed right after login, so only that call's messages are checked.
        Logger.getLogger(OkHttpClient::class.java.name).removeHandler(okHttpLog)
        assertEquals(emptyList<String>(), logged.filter { it.contains("secret") })
        // single() also requires the login to make exactly one request, with username and password
        // in the player_api.php query.
        assertEquals("/player_api.php?username=demo&password=secret", server.requests.single())
        val saved = repo.getCredentials()!!
        // The status comes from the panel's login answer and is saved with the credentials.
        assertEquals("Active", saved.accountStatus)
        // The playlistName given in the copy is kept among the saved playlists.
        assertEquals(listOf("Mine"), repo.getSavedPlaylists().map { it.playlistName })

        val wrong = repo.authenticate(demo.copy(password = "nope"))
        // A refused login comes back as a failed Result carrying this message, not as an exception
        // out of authenticate.
        assertEquals("Authentication failed. Check credentials.", wrong.exceptionOrNull()?.message)

        // A password with characters that a URL reserves reaches the panel whole
        editAccount { it.addProperty("password", "a&b=c d#+") }
        val reserved = demo.copy(password = "a&b=c d#+")
        // The password holds &, =, space, # and +, each of which would cut or change the query if
        // sent raw. Login and a later category fetch both succeed with it.
        assertTrue(repo.authenticate(reserved).getOrThrow())
        assertEquals(listOf("News", "Sports"), repo.getLiveCategories(reserved).getOrThrow().map { it.categoryName })
    }

    @Test
    fun expiryIsShownAsDayMonthYearOrNever() = runBlocking {
        val zone = TimeZone.getDefault()
        // The formatted expiry depends on the default zone, so UTC fixes the expected text. The
        // finally block restores the zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            // Epoch seconds and a date-time string are both shown as day-month-year hours:minutes.
            // "0" and text that does not parse both give Never.
            mapOf(
                "4102444800" to "01-01-2100 00:00",
                "2030-05-06 07:08" to "06-05-2030 07:08",
                "0" to "Never",
                "soon" to "Never"
            ).forEach { (exp, shown) ->
                editAccount { it.addProperty("exp_date", exp) }
                // The Result is not checked; getCredentials then reads what this login saved.
                repo.authenticate(demo)
                // The first argument is the assertion message, so a failure names the exp_date
                // that caused it.
                assertEquals(exp, shown, repo.getCredentials()!!.expiryDate)
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun m3uPlaylistGivesGroupsAndChannels() = runBlocking {
        // With isM3u set, login downloads the playlist at m3uUrl. The two failures below show that
        // this download is what is checked.
        val m3u = UserCredentials(m3uUrl = "${server.baseUrl}/get.php?username=demo&password=secret&type=m3u_plus", isM3u = true)
        assertTrue(repo.authenticate(m3u).getOrThrow())
        assertEquals(listOf("News", "Sports"), repo.getLiveCategories(m3u).getOrThrow().map { it.categoryName })
        // In M3U mode the category id is the group name, here Sports, as the parser sets
        // categoryId.
        val sports = repo.getLiveStreams(m3u, "Sports").getOrThrow().single()
        assertEquals("Sports One", sports.name)
        assertEquals("${server.baseUrl}/live/demo/secret/201.m3u8", repo.getLiveStreamUrl(m3u, sports.streamId, "m3u8"))

        // With the password changed, the panel answers 401. authenticate reports this as a failed
        // Result with the status code in its message.
        val unreadable = repo.authenticate(m3u.copy(m3uUrl = m3u.m3uUrl!!.replace("secret", "nope")))
        assertEquals("Connection error: HTTP 401", unreadable.exceptionOrNull()?.message)
        // An empty live_streams list gives an empty playlist, which is also a failed login.
        editAccount { it.add("live_streams", JsonArray()) }
        assertEquals("Failed to parse M3U playlist or playlist is empty", repo.authenticate(m3u).exceptionOrNull()?.message)
    }

    @Test
    fun categoriesAndTheStreamsOfACategory() = runBlocking {
        assertEquals(listOf("News", "Sports"), repo.getLiveCategories(demo).getOrThrow().map { it.categoryName })
        // Live streams are filtered by category id 1, giving streams 101 and 102.
        assertEquals(listOf("101", "102"), repo.getLiveStreams(demo, "1").getOrThrow().map { it.streamId })
        assertEquals(listOf("Action", "Comedy"), repo.getVodCategories(demo).getOrThrow().map { it.categoryName })
        val movie = repo.getVodStreams(demo, "11").getOrThrow().single()
        assertEquals("Comedy Movie" to 3.0, movie.name to movie.rating5based)
        assertEquals(listOf("20"), repo.getSeriesCategories(demo).getOrThrow().map { it.categoryId })
        assertEquals(listOf("Drama Series"), repo.getSeriesStreams(demo, null).getOrThrow().map { it.name })
        // The request log shows the VOD list was asked for with action get_vod_streams and
        // category_id 11 in the query.
        assertTrue(server.requests.contains("/player_api.php?username=demo&password=secret&action=get_vod_streams&category_id=11"))
    }

    @Test
    fun jsonObjectAnswersGiveEmptyLists() = runBlocking {
        // A panel answers {"user_info":{"auth":0}} instead of a list for a refused account
        val refused = demo.copy(password = "nope")
        // Each list call returns a successful empty list for such an answer, not a failure.
        assertTrue(repo.getLiveCategories(refused).getOrThrow().isEmpty())
        assertTrue(repo.getLiveStreams(refused, null).getOrThrow().isEmpty())
        assertTrue(repo.getVodCategories(refused).getOrThrow().isEmpty())
        assertTrue(repo.getSeriesStreams(refused, "20").getOrThrow().isEmpty())
    }

    @Test
    fun seriesInfoGivesSeasonsAndEpisodes() = runBlocking {
        val details = repo.getSeriesDetails(demo, "3001").getOrThrow()
        // Seasons come back as numbers. Episodes are grouped in a map keyed by the season number
        // as text.
        assertEquals(listOf(1, 2), details.seasons.map { it.seasonNumber })
        assertEquals(listOf("Pilot", "Second"), details.episodes["1"]!!.map { it.title })
        assertEquals("30021" to 1, details.episodes["2"]!!.single().let { it.id to it.episodeNum })
        assertEquals("Drama Series", details.info.name)
    }

    @Test
    fun epgGivesTheListingsOfAStream() = runBlocking {
        // getEpg takes the stream id and returns each listing's title with its start and stop
        // times as Long values.
        val epg = repo.getEpg(demo, "101").getOrThrow()
        assertEquals(listOf("Morning News", "Weather"), epg.map { it.title })
        assertEquals(1704096000L to 1704099600L, epg[0].startTimestamp to epg[0].stopTimestamp)
    }

    @Test
    fun remoteConfigGivesTheDevicePlaylistsOrTheServerMessage() = runBlocking {
        // remote_api_url decides where fetchRemoteConfig and registerDevice send their calls.
        prefs.edit().putString("remote_api_url", "${server.baseUrl}/api.php").commit()
        assertEquals(
            listOf(RemoteData("r1", "Remote Demo", "", server.baseUrl, "demo", "secret")),
            repo.fetchRemoteConfig("11111111", "KEY1").getOrThrow()
        )
        // The same code with another key is refused, with the server's message as the failure.
        assertEquals("Device not activated on server.", repo.fetchRemoteConfig("11111111", "KEY9").exceptionOrNull()?.message)
        assertTrue(repo.registerDevice("22222222", "KEY2").getOrThrow())
        // A newly registered device has no playlist assigned, so that message comes back as the
        // failure.
        assertEquals("No playlist added yet", repo.fetchRemoteConfig("22222222", "KEY2").exceptionOrNull()?.message)
        // Requests 0 and 1 are the two fetches, so index 2 is the registration, with action, code
        // and key in that order.
        assertEquals("/api.php?action=register&code=22222222&key=KEY2", server.requests[2])
    }

    @Test
    fun favouritesAndPlaybackPositionsAreKeptInRoom() = runBlocking {
        val channel = repo.getLiveStreams(demo, "1").getOrThrow().first()
        repo.addFavorite(channel)
        // first() reads the Flow's current favourites list.
        assertEquals(listOf("News One"), repo.getFavoriteChannels().first().map { it.name })
        repo.removeFavorite(channel.streamId)
        assertTrue(repo.getFavoriteChannels().first().isEmpty())
        // 20 s of 60 s is past ten seconds and far from the end, so it is stored.
        repo.savePlaybackPosition("1001", 20_000, 60_000)
        assertEquals(20_000L, repo.getPlaybackPosition("1001"))
    }

    @Test
    fun positionIsSavedOnlyAfterTenSecondsAndDroppedNearTheEnd() = runBlocking {
        // 5 s is under ten seconds, so nothing is stored and the read gives 0.
        repo.savePlaybackPosition("1001", 5_000, 60_000)
        assertEquals(0L, repo.getPlaybackPosition("1001"))
        repo.savePlaybackPosition("1001", 30_000, 60_000)
        // A later save at 9 s is ignored rather than overwriting the 30 s already kept.
        repo.savePlaybackPosition("1001", 9_000, 60_000)
        assertEquals(30_000L, repo.getPlaybackPosition("1001"))
        // At 55 s of 60 s, five seconds from the end, the saved position is cleared to 0.
        repo.savePlaybackPosition("1001", 55_000, 60_000)
        assertEquals(0L, repo.getPlaybackPosition("1001"))
    }
}
