/*
 * Index-based key lambda that passes both the index and items[index] to key.
 */
package com.evdavel.xp.presentation.dashboard

private class SeriesDetailsIndexedKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
