package com.evdavel.xp.presentation.dashboard

import com.evdavel.xp.domain.models.Episode

/** Maps a list position to the key of the episode at that position. */
internal class EpisodeKeyAt(
    private val key: (Episode) -> Any,
    private val items: List<Episode>
) : (Int) -> Any {
    /**
     * Index must be within items; lazy lists expect these keys unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
