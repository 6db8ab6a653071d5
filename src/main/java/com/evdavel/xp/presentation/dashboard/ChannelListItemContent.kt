/*
 * Draws one row of a lazy channel list. It looks up the channel at the given index and marks it
 * selected when its streamId matches the selected channel's. It then passes the channel, that flag
 * and a remembered tap handler to ChannelListItem, which does the drawing. The same composer
 * checks and trace bracketing as in the category row surround the body.
 */
package com.evdavel.xp.presentation.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.evdavel.xp.domain.models.LiveChannel

class ChannelListItemContent(
    private val items: List<LiveChannel>,
    private val selectedChannel: LiveChannel?,
    private val onChannelSelected: (LiveChannel) -> Unit,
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
            // An index outside items throws here, before anything is drawn.
            val channel = items[index]
            // Channels are matched by streamId rather than by identity, so a channel from a
            // reloaded list with the same id still counts as selected.
            val isSelected = selectedChannel?.streamId == channel.streamId
            // Click handler is kept across recompositions until the callback or the channel changes.
            val onClick = remember(onChannelSelected, channel) { { onChannelSelected(channel) } }
            // The handler passes the whole LiveChannel to the callback, not only its id.
            ChannelListItem(
                channel = channel,
                isSelected = isSelected,
                onClick = onClick,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
