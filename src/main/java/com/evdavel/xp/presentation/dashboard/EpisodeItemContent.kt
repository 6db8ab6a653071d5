package com.evdavel.xp.presentation.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.evdavel.xp.domain.models.Episode

/** Row of the episode list; tapping it reports the episode to the caller. */
class EpisodeItemContent(
    private val items: List<Episode>,
    private val onEpisodeSelected: (Episode) -> Unit
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The click lambda keeps this episode, so a tap reports the episode shown in this row when
        // it was composed.
        val episode = items[index]
        EpisodeListItem(
            episode = episode,
            onClick = { onEpisodeSelected(episode) }
        )
    }
}
