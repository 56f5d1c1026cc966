/*
 * Maps a list index to the key computed from the item stored at that index.
 */
package com.evrevik.portal.ui.client

private class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
