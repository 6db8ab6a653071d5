/*
 * Room queries for favorite channels and per-stream playback history, both keyed by streamId.
 */
package com.evdavel.xp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ChannelDao {
    /**
     * Returns a Flow, so collectors receive a fresh list each time the favorites table changes.
     */
    @Query("SELECT * FROM favorite_channels")
    fun getFavorites(): Flow<List<FavoriteChannelEntity>>

    /**
     * REPLACE overwrites any row with the same streamId, so each stream keeps only its latest
     * saved position.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveHistory(history: PlaybackHistoryEntity)

    /**
     * Returns null when the stream has no saved history.
     */
    @Query("SELECT * FROM playback_history WHERE streamId = :streamId")
    suspend fun getHistory(streamId: String): PlaybackHistoryEntity?

    @Query("DELETE FROM playback_history WHERE streamId = :streamId")
    suspend fun deleteHistory(streamId: String)

    /**
     * Adding a channel that is already a favorite replaces its row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addFavorite(channel: FavoriteChannelEntity)

    @Query("DELETE FROM favorite_channels WHERE streamId = :streamId")
    suspend fun removeFavorite(streamId: String)
}
