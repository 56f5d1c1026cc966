package com.evrevik.portal.ui.home

/**
 * Lambda that returns the result of calling [contentType] on the item at [index] in [items].
 */
class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // A null content type is allowed; index must lie within items.
        return contentType(items[index])
    }
}
