/*
 * Maps a list index to an item key by applying the per-channel key function to items[index].
 */
package com.evdavel.xp.presentation.dashboard

import com.evdavel.xp.domain.models.LiveChannel

class ChannelListItemKey(
    private val key: Function1<LiveChannel, Any?>,
    private val items: List<LiveChannel>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
