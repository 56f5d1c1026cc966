/*
 * A function that ignores its argument and returns null on every call.
 */
package com.evrevik.portal.ui.client

private object NullItemFunction : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
