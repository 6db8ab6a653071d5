/*
 * Plain value holder describing one season; only the cover may be absent.
 */
package com.evdavel.xp.domain.models

data class Season(
    val name: String,
    val seasonNumber: Int,
    val episodeCount: Int,
    val cover: String?
)
