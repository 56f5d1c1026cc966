/*
 * Turns a per-item content-type lambda into a lookup by index over a fixed list.
 */
package com.evrevik.portal.ui.vendors

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { return contentType(items[index]) }
}
