/*
 * Declares the data operations the use cases call: credential-based fetches of categories,
 * streams, series details and guide data, each wrapped in a Result, plus favorites, playback
 * positions, saved credentials, playlists and remote configuration.
 */
package com.evdavel.xp.domain.repository

import com.evdavel.xp.data.remote.RemoteData
import com.evdavel.xp.domain.models.Category
import com.evdavel.xp.domain.models.EpgProgram
import com.evdavel.xp.domain.models.LiveChannel
import com.evdavel.xp.domain.models.SeriesDetails
import com.evdavel.xp.domain.models.UserCredentials
import com.evdavel.xp.domain.models.VodItem
import kotlinx.coroutines.flow.Flow

interface IptvRepository {
    suspend fun authenticate(credentials: UserCredentials): Result<Boolean>
    suspend fun parseM3u(url: String): Result<List<LiveChannel>>
    
    suspend fun getLiveCategories(credentials: UserCredentials): Result<List<Category>>
    /**
     * A nullable categoryId lets callers leave out the category; VOD and series streams take the
     * same parameter.
     */
    suspend fun getLiveStreams(credentials: UserCredentials, categoryId: String?): Result<List<LiveChannel>>
    suspend fun getVodCategories(credentials: UserCredentials): Result<List<Category>>
    suspend fun getVodStreams(credentials: UserCredentials, categoryId: String?): Result<List<VodItem>>
    suspend fun getSeriesCategories(credentials: UserCredentials): Result<List<Category>>
    /**
     * Series listings reuse the VodItem model rather than a type of their own.
     */
    suspend fun getSeriesStreams(credentials: UserCredentials, categoryId: String?): Result<List<VodItem>>
    suspend fun getSeriesDetails(credentials: UserCredentials, seriesId: String): Result<SeriesDetails>
    
    /**
     * Returns a bare String rather than a Result, so failure cannot be reported the way the other
     * fetches report it.
     */
    suspend fun getLiveStreamUrl(credentials: UserCredentials, streamId: String, extension: String): String
    suspend fun getEpg(credentials: UserCredentials, streamId: String): Result<List<EpgProgram>>
    
    suspend fun addFavorite(channel: LiveChannel)
    suspend fun removeFavorite(streamId: String)
    /**
     * Not suspending: it returns a Flow, so collectors receive lists over time rather than a
     * single answer.
     */
    fun getFavoriteChannels(): Flow<List<LiveChannel>>
    
    suspend fun getPlaybackPosition(streamId: String): Long
    suspend fun savePlaybackPosition(streamId: String, position: Long, duration: Long)
    
    fun saveCredentials(credentials: UserCredentials)
    fun getCredentials(): UserCredentials?
    fun logout()

    /**
     * Each saved playlist is a full UserCredentials value, so saving, listing and deleting all
     * work on credentials.
     */
    fun saveToPlaylists(credentials: UserCredentials)
    fun getSavedPlaylists(): List<UserCredentials>
    fun deletePlaylist(credentials: UserCredentials)

    suspend fun fetchRemoteConfig(code: String, key: String): Result<List<RemoteData>>
    suspend fun registerDevice(code: String, key: String): Result<Boolean>
}
