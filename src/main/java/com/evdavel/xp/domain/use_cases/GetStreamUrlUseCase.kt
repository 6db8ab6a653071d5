package com.evdavel.xp.domain.use_cases

import android.net.Uri
import com.evdavel.xp.domain.models.UserCredentials
import javax.inject.Inject

class GetStreamUrlUseCase @Inject constructor() {
    fun getLiveUrl(credentials: UserCredentials, streamId: String): String {
        // M3U credentials get no built URL; callers receive an empty string.
        if (credentials.isM3u) return ""
        val base = credentials.serverUrl
        val user = Uri.encode(credentials.username)
        val pass = Uri.encode(credentials.password)
        // Example: base h, user u, pass p, id 7 gives h/live/u/p/7.m3u8. The user and password are
        // encoded as path segments, so a reserved character such as '#' or '/' stays theirs.
        return "$base/live/$user/$pass/$streamId.m3u8"
    }

    fun getVodUrl(credentials: UserCredentials, streamId: String, extension: String): String {
         if (credentials.isM3u) return ""
        val base = credentials.serverUrl
        val user = Uri.encode(credentials.username)
        val pass = Uri.encode(credentials.password)
        return "$base/movie/$user/$pass/$streamId.$extension" 
    }
    
    /**
     * Unlike live and VOD, there is no M3U check. As for VOD, the extension comes from the caller.
     */
    fun getSeriesUrl(credentials: UserCredentials, streamId: String, extension: String): String {
        val base = credentials.serverUrl
        val user = Uri.encode(credentials.username)
        val pass = Uri.encode(credentials.password)
        return "$base/series/$user/$pass/$streamId.$extension"
    }
}
