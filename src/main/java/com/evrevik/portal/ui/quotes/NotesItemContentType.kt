/*
 * Turns a list index into the content type computed for that item.
 */
package com.evrevik.portal.ui.quotes

class NotesItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(thisRef: Int): Any? = contentType(items[thisRef])
}
