/*
 * Checks three data rules without a network. M3uParser turns #EXTM3U text into LiveChannel rows
 * and categories. UserCredentials recognises Xtream get.php links and direct stream URLs.
 * DeviceHardwareId shapes ANDROID_ID like a MAC address.
 */
package com.evdavel.xp.data

import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.evdavel.xp.data.remote.M3uParser
import com.evdavel.xp.data.utils.DeviceHardwareId
import com.evdavel.xp.domain.models.LiveChannel
import com.evdavel.xp.domain.models.UserCredentials
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {

    @Test
    fun m3uEntriesKeepTheirAttributesTitleAndUrl() {
        val parser = M3uParser()
        val channels = parser.parse(
            """
            #EXTM3U
            #EXTINF:-1 tvg-id="n1" tvg-name="News, One" tvg-logo="http://logo.example/n1.png" group-title="News",News, One HD
            http://host.example/live/1.m3u8
            #EXTINF:-1,Plain
            #EXTVLCOPT:http-user-agent=x
            http://host.example/2.ts
            """.trimIndent()
        )
        // The name is everything after the comma that ends the attribute list, so the commas
        // inside the quoted tvg-name and inside the name itself do not split it. The stream id is
        // the entry's position, 1.
        assertEquals(
            LiveChannel(1, "News, One HD", "live", "1", "http://logo.example/n1.png", "n1", "", "News", null, 0, "http://host.example/live/1.m3u8", 0),
            channels[0]
        )
        // An #EXTINF with no attributes goes to Uncategorized. The #EXTVLCOPT line between it and
        // the URL is passed over, not taken as the URL.
        assertEquals(listOf("Plain", "2", "Uncategorized", "http://host.example/2.ts"), channels[1].let { listOf(it.name, it.streamId, it.categoryId, it.directSource) })
        // Categories are the distinct groups, in the order they first appear.
        assertEquals(listOf("News", "Uncategorized"), parser.extractCategories(channels).map { it.categoryName })
    }

    @Test
    fun xtreamLinksAndDirectStreamUrlsAreRecognised() {
        // Surrounding spaces are trimmed, and serverUrl keeps only scheme, host and port.
        assertEquals(
            UserCredentials(serverUrl = "http://panel.example:8080", username = "u", password = "p"),
            UserCredentials.extractXtreamFromUrl(" http://panel.example:8080/get.php?username=u&password=p&type=m3u_plus ")
        )
        // An empty password gives null. A path other than get.php also gives null, even with both
        // query values present.
        assertNull(UserCredentials.extractXtreamFromUrl("http://panel.example/get.php?username=u&password="))
        assertNull(UserCredentials.extractXtreamFromUrl("http://panel.example/list.m3u?username=u&password=p"))
        // The .m3u8 ending matches regardless of case. An ftp scheme, an .mp4 file and a get.php
        // link asking for ts output are all refused.
        assertTrue(UserCredentials.isValidDirectStreamUrl("https://cdn.example/live/stream.M3U8"))
        assertFalse(UserCredentials.isValidDirectStreamUrl("ftp://cdn.example/live/stream.m3u8"))
        assertFalse(UserCredentials.isValidDirectStreamUrl("http://cdn.example/movie.mp4"))
        assertFalse(UserCredentials.isValidDirectStreamUrl("http://panel.example/get.php?username=u&password=p&output=ts"))
    }

    @Test
    fun deviceIdIsAndroidIdInMacFormat() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The first id keeps its first twelve hex digits, uppercased and paired. In "a1-b2" the
        // dash is dropped and the digits are padded with zeros to twelve. An empty id gives the
        // fixed address shown.
        val ids = mapOf("9774d56d682e549c" to "97:74:D5:6D:68:2E", "a1-b2" to "A1:B2:00:00:00:00", "" to "00:11:22:33:44:55")
        ids.forEach { (androidId, mac) ->
            Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, androidId)
            assertEquals(mac, DeviceHardwareId.getDeviceId(context))
        }
    }
}
