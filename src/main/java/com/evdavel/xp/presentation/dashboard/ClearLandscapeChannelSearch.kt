/*
 * Closes the landscape channel search when called, by switching its active flag off and emptying
 * its query text.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.runtime.MutableState

internal class ClearLandscapeChannelSearch(
    private val isChannelSearchActive: MutableState<Boolean>,
    private val channelSearchQuery: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        isChannelSearchActive.value = false
        channelSearchQuery.value = ""
    }
}
