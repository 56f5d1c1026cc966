/*
 * Turns a function from item to key into a key lookup by list index.
 */
package com.evrevik.portal.ui.parts

internal class PartsItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int) = key.invoke(items[index])
}
