package com.evdavel.xp.data.remote

import com.google.gson.annotations.SerializedName

/**
 * One playlist that the remote activation panel assigns to this device.
 */
data class RemoteData(
    @SerializedName("id") val remoteId: String?,
    @SerializedName("name") val playlistName: String?,
    @SerializedName("m3u_url") val m3uUrl: String?,
    @SerializedName("server_url") val serverUrl: String?,
    @SerializedName("username") val username: String?,
    @SerializedName("password") val password: String?
)
