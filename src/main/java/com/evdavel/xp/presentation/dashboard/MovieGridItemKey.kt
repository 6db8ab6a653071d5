/*
 * Adapts an item-based key lambda into an index-based one by looking up items[index].
 */
package com.evdavel.xp.presentation.dashboard

internal class MovieGridItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
