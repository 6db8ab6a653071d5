package com.evdavel.xp.data.remote

import com.evdavel.xp.domain.models.Category
import com.evdavel.xp.domain.models.LiveChannel
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Loads an M3U playlist over HTTP and turns its #EXTINF entries into live channels.
 */
class M3uParser {

    private val client = OkHttpClient()

    private val attributeRegex = Regex("""([\w-]+)="([^"]*)"""")

    /**
     * Throws when the playlist cannot be loaded; a body without entries gives an empty list.
     */
    suspend fun parseFromUrl(url: String): List<LiveChannel> = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            parse(response.body?.string() ?: "")
        }
    }

    /**
     * Each channel's number doubles as its streamId, so the id is unique within the playlist.
     */
    internal fun parse(content: String): List<LiveChannel> {
        val channels = mutableListOf<LiveChannel>()
        var pendingInfo: String? = null
        content.lineSequence().map { it.trim() }.forEach { line ->
            if (line.startsWith("#EXTINF", ignoreCase = true)) {
                pendingInfo = line
            } else if (line.isNotEmpty() && !line.startsWith("#") && pendingInfo != null) {
                val info = pendingInfo!!
                val split = titleComma(info)
                val attributes = attributeRegex.findAll(info.substring(0, split))
                    .associate { it.groupValues[1].lowercase() to it.groupValues[2] }
                val title = info.substring(minOf(split + 1, info.length)).trim()
                val num = channels.size + 1
                channels.add(
                    LiveChannel(
                        num = num,
                        name = title.ifBlank { attributes["tvg-name"] ?: "Channel $num" },
                        streamType = "live",
                        streamId = num.toString(),
                        streamIcon = attributes["tvg-logo"] ?: "",
                        epgChannelId = attributes["tvg-id"]?.ifBlank { null },
                        added = "",
                        categoryId = attributes["group-title"]?.ifBlank { null } ?: "Uncategorized",
                        tvArchive = 0,
                        directSource = line,
                        tvArchiveDuration = 0
                    )
                )
                pendingInfo = null
            }
        }
        return channels
    }

    // The title follows the first comma outside a quoted attribute value
    private fun titleComma(info: String): Int {
        var quoted = false
        info.forEachIndexed { i, c ->
            if (c == '"') quoted = !quoted else if (c == ',' && !quoted) return i
        }
        return info.length
    }

    /**
     * One category per group, in the order the groups first appear.
     */
    fun extractCategories(channels: List<LiveChannel>): List<Category> {
        return channels.map { it.categoryId }.distinct().map { Category(it, it, 0) }
    }
}
