/*
 * Turns a list index into the key computed from that item.
 */
package com.evrevik.portal.ui.quotes

class NotesItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(thisRef: Int): Any? = key(items[thisRef])
}
