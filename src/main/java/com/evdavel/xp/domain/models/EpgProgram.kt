package com.evdavel.xp.domain.models

/**
 * Représente un programme EPG
 */
data class EpgProgram(
    val id: String,
    val epgId: String,
    val title: String,
    val lang: String,
    val start: String,
    val end: String,
    val description: String,
    val channelId: String,
    val startTimestamp: Long,
    val stopTimestamp: Long
)
