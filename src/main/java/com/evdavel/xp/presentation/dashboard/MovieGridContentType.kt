/*
 * Adapts an item-based content-type lambda into an index-based one by looking up items[index].
 */
package com.evdavel.xp.presentation.dashboard

internal class MovieGridContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
