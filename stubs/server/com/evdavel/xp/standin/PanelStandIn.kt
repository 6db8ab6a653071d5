// A stand-in for the two servers the app talks to: an Xtream Codes panel (player_api.php, get.php
// and the /live, /movie, /series stream paths) and the remote activation panel (api.php).
// It answers from a data file (stubs/panel.json by default), read again on each request.
package com.evdavel.xp.standin

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PanelStandIn(
    private val dataFile: File = File("stubs/panel.json"),
    private val mediaDir: File = File("stubs/media")
) {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private val log = Collections.synchronizedList(mutableListOf<String>())
    // Devices recorded by api.php?action=register: code -> key
    private val registered = ConcurrentHashMap<String, String>()
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}"

    val requests: List<String>
        get() = synchronized(log) { log.toList() }

    fun start(): PanelStandIn {
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "panel-stand-in").apply { isDaemon = true } }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { exchange -> exchange.use { handle(it) } }
        s.executor = pool
        s.start()
        server = s
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val rawQuery = ex.requestURI.rawQuery
        log.add(if (rawQuery == null) path else "$path?$rawQuery")
        val q = parseQuery(rawQuery)
        try {
            val data = JsonParser.parseString(dataFile.readText().replace("{BASE}", baseUrl)).asJsonObject
            when {
                path.endsWith("/player_api.php") -> playerApi(ex, data, q)
                path.endsWith("/get.php") -> m3u(ex, data, q)
                path.endsWith("/api.php") -> remoteApi(ex, data, q)
                else -> stream(ex, data, ex.requestURI.path)
            }
        } catch (e: Exception) {
            send(ex, 500, "text/plain", (e.message ?: "error").toByteArray())
        }
    }

    private fun account(data: JsonObject, user: String?, pass: String?): JsonObject? =
        data.getAsJsonArray("accounts").map { it.asJsonObject }.find {
            it.str("username") == user && it.str("password") == pass
        }

    // Xtream player_api.php: login without action, get_* actions filtered by the id sent
    private fun playerApi(ex: HttpExchange, data: JsonObject, q: Map<String, String>) {
        val acc = account(data, q["username"], q["password"])
        if (acc == null) {
            json(ex, JsonObject().apply { add("user_info", JsonObject().apply { addProperty("auth", 0) }) })
            return
        }
        val answer: JsonElement = when (q["action"]) {
            null, "" -> JsonObject().apply {
                add("user_info", JsonObject().apply {
                    addProperty("username", acc.str("username"))
                    addProperty("password", acc.str("password"))
                    addProperty("auth", 1)
                    addProperty("status", acc.str("status"))
                    addProperty("exp_date", acc.str("exp_date"))
                })
                add("server_info", JsonObject().apply {
                    val port = server!!.address.port.toString()
                    addProperty("url", "127.0.0.1")
                    addProperty("port", port)
                    addProperty("server_protocol", "http")
                    addProperty("timestamp_now", System.currentTimeMillis() / 1000)
                })
            }
            "get_live_categories" -> acc.list("live_categories")
            "get_vod_categories" -> acc.list("vod_categories")
            "get_series_categories" -> acc.list("series_categories")
            "get_live_streams" -> acc.list("live_streams").filterBy("category_id", q["category_id"])
            "get_vod_streams" -> acc.list("vod_streams").filterBy("category_id", q["category_id"])
            "get_series" -> acc.list("series").filterBy("category_id", q["category_id"])
            "get_series_info" -> acc.getAsJsonObject("series_info")?.get(q["series_id"] ?: "") ?: JsonObject()
            "get_short_epg" -> JsonObject().apply {
                add("epg_listings", acc.getAsJsonObject("epg")?.get(q["stream_id"] ?: "") ?: JsonArray())
            }
            else -> JsonArray()
        }
        json(ex, answer)
    }

    // get.php: the account's live streams as an M3U playlist
    private fun m3u(ex: HttpExchange, data: JsonObject, q: Map<String, String>) {
        val acc = account(data, q["username"], q["password"])
        if (acc == null) {
            send(ex, 401, "text/plain", ByteArray(0))
            return
        }
        val groups = acc.list("live_categories").associate { it.asJsonObject.str("category_id") to it.asJsonObject.str("category_name") }
        val text = buildString {
            append("#EXTM3U\n")
            acc.list("live_streams").forEach {
                val s = it.asJsonObject
                append("#EXTINF:-1 tvg-id=\"${s.str("epg_channel_id") ?: ""}\" tvg-name=\"${s.str("name")}\" ")
                append("tvg-logo=\"${s.str("stream_icon") ?: ""}\" group-title=\"${groups[s.str("category_id")] ?: ""}\",${s.str("name")}\n")
                // Only live streams go into this playlist, each always as an .m3u8 URL, and any
                // output parameter in the query is ignored; a real panel's get.php reads output to
                // choose between ts and m3u8 stream URLs.
                append("$baseUrl/live/${acc.str("username")}/${acc.str("password")}/${s.str("stream_id")}.m3u8\n")
            }
        }
        send(ex, 200, "audio/x-mpegurl", text.toByteArray())
    }

    // /live/U/P/ID.m3u8 (and its segment ID.ts), /movie/U/P/ID.ext (the movie's own container),
    // /series/U/P/ID.ext; the path arrives decoded
    private fun stream(ex: HttpExchange, data: JsonObject, path: String) {
        val parts = path.trim('/').split("/")
        val acc = if (parts.size == 4) account(data, parts[1], parts[2]) else null
        val id = parts.lastOrNull()?.substringBeforeLast('.') ?: ""
        val ext = parts.lastOrNull()?.substringAfterLast('.', "") ?: ""
        val held = acc != null && when (parts[0]) {
            "live" -> acc.list("live_streams").any { it.asJsonObject.str("stream_id") == id }
            "movie" -> acc.list("vod_streams").any { it.asJsonObject.str("stream_id") == id && it.asJsonObject.str("container_extension") == ext }
            "series" -> acc.getAsJsonObject("series_info")?.entrySet().orEmpty().any { (_, info) ->
                info.asJsonObject.getAsJsonObject("episodes")?.entrySet().orEmpty().any { (_, eps) ->
                    eps.asJsonArray.any { it.asJsonObject.str("id") == id }
                }
            }
            else -> false
        }
        when {
            !held -> send(ex, 404, "text/plain", "Not Found".toByteArray())
            parts[0] == "live" && ext == "m3u8" -> {
                // The segment is named after the stream, so it resolves to /live/U/P/ID.ts
                val playlist = File(mediaDir, "clip.m3u8").readText().replace("clip0.ts", "$id.ts")
                send(ex, 200, "application/vnd.apple.mpegurl", playlist.toByteArray())
            }
            // Every live stream answers with the same clip0.ts segment from mediaDir, and every
            // movie or episode with clip.mp4 sent as video/mp4 whatever extension was asked for; a
            // real panel serves each stream's own media in its own container.
            parts[0] == "live" -> send(ex, 200, "video/mp2t", File(mediaDir, "clip0.ts").readBytes())
            else -> send(ex, 200, "video/mp4", File(mediaDir, "clip.mp4").readBytes())
        }
    }

    // Remote activation panel api.php: register a device, or list the playlists of a device
    private fun remoteApi(ex: HttpExchange, data: JsonObject, q: Map<String, String>) {
        val code = q["code"] ?: ""
        val key = q["key"] ?: ""
        if (q["action"] == "register") {
            registered[code] = key
            json(ex, status("success", null))
            return
        }
        val device = data.getAsJsonArray("devices")?.map { it.asJsonObject }?.find { it.str("code") == code }
        val answer = when {
            device != null && device.str("key") == key -> {
                val playlists = device.list("playlists")
                if (playlists.size() == 0) status("error", "No playlist added yet")
                else status("success", null).apply { add("data", playlists) }
            }
            device == null && code.isNotEmpty() && registered[code] == key -> status("error", "No playlist added yet")
            else -> status("error", "Device not activated on server.")
        }
        json(ex, answer)
    }

    private fun status(status: String, message: String?) = JsonObject().apply {
        addProperty("status", status)
        if (message != null) addProperty("message", message)
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.list(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray()

    private fun JsonArray.filterBy(name: String, value: String?): JsonArray {
        if (value == null) return this
        return JsonArray().also { out -> forEach { if (it.asJsonObject.str(name) == value) out.add(it) } }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore("=")
            val v = it.substringAfter("=", "")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun json(ex: HttpExchange, body: JsonElement) =
        send(ex, 200, "application/json", gson.toJson(body).toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
    }
}
