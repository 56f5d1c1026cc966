package com.evrevik.portal.ui.home

/**
 * Lambda that returns the result of calling [key] on the item at [index] in [items].
 */
class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(
        index: Int
    ): Any {
        // index must lie within items or the list lookup throws; keys are non-null.
        return key(items[index])
    }
}
