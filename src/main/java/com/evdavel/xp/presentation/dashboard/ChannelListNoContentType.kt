/*
 * Gives every channel a null content type, so no rows are told apart by type.
 */
package com.evdavel.xp.presentation.dashboard

import com.evdavel.xp.domain.models.LiveChannel

object ChannelListNoContentType : Function1<LiveChannel, Nothing?> {
    override fun invoke(item: LiveChannel): Nothing? = null
}
