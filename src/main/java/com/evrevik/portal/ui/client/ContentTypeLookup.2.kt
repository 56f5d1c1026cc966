/*
 * Maps a list index to its item's content type by applying contentType to items[index].
 */
package com.evrevik.portal.ui.client

class ContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<@JvmSuppressWildcards Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
