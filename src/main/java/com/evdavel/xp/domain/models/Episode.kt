/*
 * Holds one episode's playback and display data; plot, image and duration may be absent.
 */
package com.evdavel.xp.domain.models

data class Episode(
    val id: String,
    val episodeNum: Int,
    val title: String,
    val containerExtension: String,
    val plot: String?,
    val image: String?,
    val duration: String?
)
