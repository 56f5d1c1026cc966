/*
 * Maps a list index to its item's content type by applying contentType to items[index].
 */
package com.evrevik.portal.ui.quotes

class IndexedContentType(
    private val contentType: (Any?) -> Any?, private val items: List<Any?>
) : (Int) -> Any? {

    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
