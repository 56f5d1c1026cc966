package com.evrevik.portal.ui.home

/**
 * Lambda that returns the result of calling [contentType] on the item at [index] in [items].
 */
class ItemContentTypeLookup2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Both a null item and a null content type pass through unchanged.
        return contentType(items[index])
    }
}
