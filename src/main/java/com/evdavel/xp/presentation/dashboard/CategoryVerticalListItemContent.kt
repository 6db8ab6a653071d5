/*
 * Draws one row of a lazy category list. It reads the category at the given index and compares its
 * id with the selected one; that result sets the row's highlight, text colour and font weight. A
 * tap reports the category id through a remembered lambda. The composer bookkeeping decides
 * whether the body runs, and wraps the body in trace events while a trace is recording.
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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdavel.xp.domain.models.Category
import com.evdavel.xp.presentation.theme.PrimaryColor

/**
 * The list, selection and callback are fixed for each instance, so a changed selection shows only
 * through a new instance.
 */
class CategoryVerticalListItemContent(
    private val items: List<Category>,
    private val selectedCategoryId: String?,
    private val onCategorySelected: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val composer = currentComposer
        val changed = 0
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        var dirty = changed
        // With changed fixed at 0, both checks run, so each parameter's slot in dirty comes from
        // the composer. A changed parameter sets 0b0100 or 0b00100000, and an unchanged one sets
        // 0b0010 or 0b00010000.
        if (changed and 0b1110 == 0) {
            dirty = dirty or if (composer.changed(scope)) 0b0100 else 0b0010
        }
        if (changed and 0b01110000 == 0) {
            dirty = dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
        }
        // Skip when neither the scope nor the index changed.
        if (dirty and 0b01011011_011 == 0b10010010 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)",
                )
            }
            // index must lie within items, or the list lookup throws IndexOutOfBoundsException.
            val category = items[index]
            // categoryId is passed to a String callback, so a null selectedCategoryId highlights
            // no row.
            val isSelected = category.categoryId == selectedCategoryId
            // Click handler is kept across recompositions until the callback or the category changes.
            val onClick = remember(onCategorySelected, category) { { onCategorySelected(category.categoryId) } }
            // clickable comes before background and padding, so the tap target and the highlight
            // both cover the whole padded row.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick)
                    .background(
                        if (isSelected) PrimaryColor.copy(alpha = 0.1f) else Color.Transparent,
                    )
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                Text(
                    text = category.categoryName,
                    color = if (isSelected) PrimaryColor else Color.White.copy(alpha = 0.7f),
                    fontSize = 13.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Closes the trace section opened above, under the same check so that start and end
            // stay paired.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
