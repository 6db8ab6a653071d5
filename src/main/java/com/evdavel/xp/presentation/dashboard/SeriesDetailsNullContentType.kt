/*
 * Always reports a null content type for each index.
 */
package com.evdavel.xp.presentation.dashboard

internal class SeriesDetailsNullContentType(
    private val items: List<Any?>
) : (Int) -> Nothing? {
    override fun invoke(index: Int): Nothing? {
        // The lookup still throws for an index outside items.
        items[index]
        return null
    }
}
