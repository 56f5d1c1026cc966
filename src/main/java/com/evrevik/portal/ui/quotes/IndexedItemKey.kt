/*
 * Maps a list index to its item's key by applying key to items[index].
 */
package com.evrevik.portal.ui.quotes

class IndexedItemKey(
    private val key: (Any?) -> Any?, private val items: List<Any?>
) : (Int) -> Any? {

    override operator fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
