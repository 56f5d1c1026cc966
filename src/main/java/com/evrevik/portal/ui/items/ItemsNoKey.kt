/*
 * Key function that returns null for every item, whatever it is.
 */
package com.evrevik.portal.ui.items

object ItemsNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
