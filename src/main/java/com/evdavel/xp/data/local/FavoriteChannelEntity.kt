/*
 * Row of the favorite_channels table holding a channel's listing fields, keyed by streamId so each
 * stream appears at most once.
 */
package com.evdavel.xp.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "favorite_channels")
data class FavoriteChannelEntity(
    @PrimaryKey val streamId: String,
    val num: Int,
    val name: String,
    val streamType: String,
    val streamIcon: String,
    val categoryId: String,
    val directSource: String
)
