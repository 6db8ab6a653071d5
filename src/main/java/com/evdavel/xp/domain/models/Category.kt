package com.evdavel.xp.domain.models

/**
 * A live, VOD or series category; M3U playlists use their group titles as categories.
 */
data class Category(
    val categoryId: String,
    val categoryName: String,
    val parentId: Int?
)
