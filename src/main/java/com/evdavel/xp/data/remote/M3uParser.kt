package com.evdavel.xp.data.remote

import com.evdavel.xp.domain.models.Category
import com.evdavel.xp.domain.models.LiveChannel

// First version for the build; the data-layer helper replaces it.
class M3uParser {
    suspend fun parseFromUrl(url: String): List<LiveChannel> = emptyList()

    fun extractCategories(channels: List<LiveChannel>): List<Category> = emptyList()
}
