package com.evdavel.xp.presentation.dashboard

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.evdavel.xp.domain.models.LiveChannel

class MovieGridItemContent(
    private val items: List<Any?>,
    private val onMovieSelected: (LiveChannel) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every entry must be a non-null LiveChannel, otherwise this cast throws while composing.
        val movie = items[index] as LiveChannel
        MovieGridItem(
            movie,
            { onMovieSelected(movie) }
        )
    }
}
