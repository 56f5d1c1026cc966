package com.evrevik.portal.ui.contacts

/** Returns null for every item. */
internal object NoItemKey : Function1<Any?, Any?> {
    /**
     * Ignores its argument; every call returns null.
     */
    override fun invoke(unused: Any?): Any? {
        return null
    }
}
