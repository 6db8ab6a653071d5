/*
 * Callback tied to one season index; calling it writes that index into the shared selected-season
 * state.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.runtime.MutableIntState

internal class SelectSeasonAction(
    private val index: Int,
    private val selectedSeasonIndex: MutableIntState
) : () -> Unit {
    override fun invoke() {
        selectedSeasonIndex.intValue = index
    }
}
