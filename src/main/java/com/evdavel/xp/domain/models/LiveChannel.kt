package com.evdavel.xp.domain.models

/**
 * Only epgChannelId, customSid and containerExtension (a movie's file type) may be omitted;
 * every other field must be given.
 */
data class LiveChannel(
    val num: Int,
    val name: String,
    val streamType: String,
    val streamId: String,
    val streamIcon: String,
    val epgChannelId: String? = null,
    val added: String,
    val categoryId: String,
    val customSid: String? = null,
    val tvArchive: Int,
    val directSource: String,
    val tvArchiveDuration: Int,
    val containerExtension: String = "mp4"
)
