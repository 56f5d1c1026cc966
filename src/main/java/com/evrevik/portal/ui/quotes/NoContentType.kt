/*
 * Maps any argument to null, so items report no content type.
 */
package com.evrevik.portal.ui.quotes

object NoContentType : (Any?) -> Nothing? {
    override fun invoke(thisRef: Any?) = null
}
