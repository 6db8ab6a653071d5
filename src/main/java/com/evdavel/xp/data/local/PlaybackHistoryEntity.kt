/*
 * Saved playback position and duration for each stream. lastAccessed defaults to epoch
 * milliseconds at the moment the object is created.
 */
package com.evdavel.xp.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "playback_history")
data class PlaybackHistoryEntity(
    @PrimaryKey val streamId: String,
    val position: Long,
    val duration: Long,
    val lastAccessed: Long = System.currentTimeMillis()
)
