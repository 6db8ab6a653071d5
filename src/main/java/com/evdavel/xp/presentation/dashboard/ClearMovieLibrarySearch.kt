/*
 * Closes the movie library search when called, by switching its active flag off and clearing the
 * query.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.runtime.MutableState

internal class ClearMovieLibrarySearch(
    private val isSearchActive: MutableState<Boolean>,
    private val searchQuery: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        isSearchActive.value = false
        searchQuery.value = ""
    }
}
