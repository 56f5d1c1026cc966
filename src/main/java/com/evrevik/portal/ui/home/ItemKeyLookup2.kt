package com.evrevik.portal.ui.home

/**
 * Lambda that returns the result of calling [key] on the item at [index] in [items].
 */
class ItemKeyLookup2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(
        index: Int
    ): Any {
        // Items may be null, but key must still return a non-null value.
        return key(items[index])
    }
}
