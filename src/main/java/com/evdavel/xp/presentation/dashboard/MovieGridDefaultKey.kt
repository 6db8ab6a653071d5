/*
 * Returns null for every item, so the grid uses position-based keys.
 */
package com.evdavel.xp.presentation.dashboard

internal object MovieGridDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
