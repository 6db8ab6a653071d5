package com.evdavel.xp.domain.use_cases

import com.evdavel.xp.domain.models.UserCredentials
import javax.inject.Inject

class GetStreamUrlUseCase @Inject constructor() {
    fun getLiveUrl(credentials: UserCredentials, streamId: String): String {
        // M3U credentials get no built URL; callers receive an empty string.
        if (credentials.isM3u) return ""
        val base = credentials.serverUrl
        val user = credentials.username
        val pass = credentials.password
        // Example: base h, user u, pass p, id 7 gives h/live/u/p/7.m3u8.
        return "$base/live/$user/$pass/$streamId.m3u8"
    }

    fun getVodUrl(credentials: UserCredentials, streamId: String): String {
         if (credentials.isM3u) return ""
        val base = credentials.serverUrl
        val user = credentials.username
        val pass = credentials.password
        return "$base/movie/$user/$pass/$streamId.mp4" 
    }
    
    /**
     * Unlike live and VOD, there is no M3U check and the extension comes from the caller.
     */
    fun getSeriesUrl(credentials: UserCredentials, streamId: String, extension: String): String {
        val base = credentials.serverUrl
        val user = credentials.username
        val pass = credentials.password
        return "$base/series/$user/$pass/$streamId.$extension"
    }
}
