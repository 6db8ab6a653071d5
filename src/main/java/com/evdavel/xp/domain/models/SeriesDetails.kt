/*
 * Groups a series' seasons and info with episode lists keyed by strings.
 */
package com.evdavel.xp.domain.models

data class SeriesDetails(
    val seasons: List<Season>,
    val episodes: Map<String, List<Episode>>,
    val info: VodItem
)
