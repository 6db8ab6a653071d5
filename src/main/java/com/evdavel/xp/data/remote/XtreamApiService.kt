package com.evdavel.xp.data.remote

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Every call takes a full URL, since each playlist has its own server.
 */
interface XtreamApiService {
    @GET
    suspend fun authenticate(@Url url: String): AuthResponse

    @GET
    suspend fun getRawResponse(@Url url: String): ResponseBody

    @GET
    suspend fun getSeriesInfo(@Url url: String): SeriesInfoResponse

    @GET
    suspend fun getRemoteConfig(@Url url: String): RemoteConfigResponse
}
