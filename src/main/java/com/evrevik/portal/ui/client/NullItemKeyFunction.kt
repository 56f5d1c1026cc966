package com.evrevik.portal.ui.client

/**
 * Key function that returns null for every item, whatever is passed.
 */
object NullItemKeyFunction : Function1<Any?, Nothing?> {

    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
