/*
 * Describes one login for an Xtream, M3U or direct-stream source, and builds an identity key from
 * its fields. The companion helpers sort pasted URLs: get.php links carrying both credentials
 * become Xtream logins, and plain http(s) stream links pass the direct-stream check.
 */
package com.evdavel.xp.domain.models

import android.net.Uri
import android.util.Log

data class UserCredentials(
    val serverUrl: String = "",
    val username: String = "",
    val password: String = "",
    val isM3u: Boolean = false,
    val isDirectStream: Boolean = false,
    val isRemote: Boolean = false,
    val m3uUrl: String? = null,
    val directStreamUrl: String? = null,
    val playlistName: String? = null,
    val remoteId: String? = null,
    val expiryDate: String? = null,
    val accountStatus: String? = null
) {
    fun buildKey(): String {
        // Direct wins over M3U when both flags are set.
        val type = when {
            isDirectStream -> "direct"
            isM3u -> "m3u"
            else -> "xtream"
        }
        // isRemote and the metadata fields are excluded from the key, and a null URL is written as
        // the text "null".
        return "${type}_${serverUrl}_${username}_${password}_${m3uUrl}_${directStreamUrl}"
    }

    companion object {
        fun extractXtreamFromUrl(url: String): UserCredentials? {
            val trimmed = url.trim()
            // These substring checks reject links that are clearly not Xtream before any parsing.
            if (!trimmed.contains("username=")) return null
            if (!trimmed.contains("password=")) return null
            if (!trimmed.contains("get.php")) return null
            try {
                val uri = Uri.parse(trimmed)
                val scheme = uri.scheme
                val host = uri.host
                val portRaw = uri.port
                val serverUrl = scheme + "://" + host + (if (portRaw != -1) ":$portRaw" else "")
                val username = uri.getQueryParameter("username") ?: ""
                val password = uri.getQueryParameter("password") ?: ""
                return if (username.isNotEmpty() && password.isNotEmpty()) {
                    UserCredentials(serverUrl = serverUrl, username = username, password = password)
                } else {
                    null
                }
            } catch (e: Exception) {
                Log.e("EvdaVel", "Failed to extract Xtream from URL: ${e.message}")
                return null
            }
        }

        fun isValidDirectStreamUrl(url: String): Boolean {
            val trimmed = url.trim().lowercase()
            // A get.php link with a username counts as Xtream, so it is rejected here even if it
            // contains .ts.
            if (trimmed.contains("get.php") && trimmed.contains("username=")) return false
            val isHttp = trimmed.startsWith("http://") || trimmed.startsWith("https://")
            // contains rather than endsWith, so a query string after the extension still passes.
            val hasStreamExt = trimmed.contains(".m3u8") || trimmed.contains(".ts")
            return isHttp && hasStreamExt
        }
    }
}
