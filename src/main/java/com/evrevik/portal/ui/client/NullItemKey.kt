/*
 * Key function that ignores its argument and always returns null.
 */
package com.evrevik.portal.ui.client

object NullItemKey : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? = null
}
