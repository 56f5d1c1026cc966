/*
 * Turns a per-item content-type function into a per-index one by looking up items[index]; an
 * out-of-range index throws.
 */
package com.evrevik.portal.ui.clients

class ClientsContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
