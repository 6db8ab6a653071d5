package com.evdavel.xp.presentation.dashboard

import com.evdavel.xp.domain.models.Episode

/** Maps a list position to the content type of the episode at that position. */
internal class EpisodeContentTypeAt(
    private val contentType: (Episode) -> Any?,
    private val items: List<Episode>
) : (Int) -> Any?{
    /**
     * Index must be within items; equal results mark items reusable.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
