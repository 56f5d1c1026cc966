/*
 * Maps an index to the key of items[index]; an out-of-range index throws.
 */
package com.evrevik.portal.ui.client

class KeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<@JvmSuppressWildcards Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
