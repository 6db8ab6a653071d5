/*
 * Maps a list index to a content type by applying the per-channel function to items[index].
 */
package com.evdavel.xp.presentation.dashboard

import com.evdavel.xp.domain.models.LiveChannel

class ChannelListContentType(
    private val contentType: Function1<LiveChannel, Any?>,
    private val items: List<LiveChannel>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
