/*
 * Adapts a function from item to content type into a lookup by index over a fixed list.
 */
package com.evrevik.portal.ui.parts

internal class PartsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int) = contentType.invoke(items[index])
}
