package com.evrevik.portal.ui.clients

/**
 * A key function that ignores its argument and always returns null.
 */
object ClientsDefaultKey : (Any?) -> Any? {

    override fun invoke(it: Any?): Any? {
        return null
    }
}
