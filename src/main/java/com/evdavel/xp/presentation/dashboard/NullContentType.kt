package com.evdavel.xp.presentation.dashboard

/** Content type used when the list gives none: every item maps to null. */
internal object NullContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
