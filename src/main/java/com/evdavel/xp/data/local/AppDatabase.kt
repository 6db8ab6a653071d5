/*
 * Room database with the favorite and playback history tables, both reached through the single
 * ChannelDao.
 */
package com.evdavel.xp.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [FavoriteChannelEntity::class, PlaybackHistoryEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun channelDao(): ChannelDao
}
