/*
 * Draws one row of a lazy season list and highlights it when its position equals the index held in
 * the shared selectedSeasonIndex state, which the caller owns. Tapping a row hands its index and
 * that same state to SelectSeasonAction.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evdavel.xp.domain.models.Season
import com.evdavel.xp.presentation.theme.PrimaryColor

/** Row of the season list; tapping it makes that season the selected one. */
class SeasonItemContent(
    private val items: List<Season>,
    private val selectedSeasonIndex: MutableIntState
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val season = items[index]
        // Reading intValue here recomposes the row when the selection changes. With intValue 2,
        // only row 2 is highlighted; a value matching no row highlights none.
        val isSelected = index == selectedSeasonIndex.intValue
        // Padding is applied last, so the tint and the touch area cover the whole row, padding
        // included.
        Box(
            modifier = Modifier.fillMaxWidth().then(
                Modifier.clickable(onClick = SelectSeasonAction(index, selectedSeasonIndex))
            ).then(Modifier.background(if (isSelected) PrimaryColor.copy(alpha = 0.1f) else Color.Transparent)).then(
                Modifier.padding(
                    horizontal = 16.dp,
                    vertical = 12.dp
                )
            ),
            contentAlignment = Alignment.TopStart
        ) {
            // Selected rows get the primary color in bold; others get dimmed white.
            Text(
                text = season.name,
                color = if (isSelected) PrimaryColor else Color.White.copy(alpha = 0.7f),
                fontSize = 14.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
            )
        }
    }
}
