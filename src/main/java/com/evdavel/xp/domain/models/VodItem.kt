/*
 * Immutable entry for one VOD or series listing; only rating, rating5based and customSid may be
 * omitted or null.
 */
package com.evdavel.xp.domain.models

data class VodItem(
    val num: Int,
    val name: String,
    val streamType: String,
    val streamId: String,
    val streamIcon: String,
    val rating: String? = null,
    val rating5based: Double? = null,
    val added: String,
    val categoryId: String,
    val containerExtension: String,
    val customSid: String? = null,
    val directSource: String
)
