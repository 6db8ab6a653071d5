/*
 * Draws one movie grid cell. The index picks a channel from items, and tapping the cell sends that
 * same channel to onMovieSelected.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.evdavel.xp.domain.models.LiveChannel

class MovieGridItemContent(
    private val items: List<LiveChannel>,
    private val onMovieSelected: (LiveChannel) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val movie = items[index]
        MovieGridItem(
            movie,
            { onMovieSelected(movie) }
        )
    }
}
