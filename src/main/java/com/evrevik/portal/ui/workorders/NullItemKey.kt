/*
 * Item key function that yields null for any input item.
 */
package com.evrevik.portal.ui.workorders

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
