/*
 * Maps a list index to the key function's result for items[index]; an out-of-range index throws.
 */
package com.evrevik.portal.ui.clients

class ClientsKeyAdapter(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
