/*
 * Closes the landscape category search when called, by switching its active flag off and emptying
 * its query text.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.runtime.MutableState

internal class ClearLandscapeCategorySearch(
    private val isCategorySearchActive: MutableState<Boolean>,
    private val categorySearchQuery: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        isCategorySearchActive.value = false
        categorySearchQuery.value = ""
    }
}
