package com.evrevik.portal.ui.users

/**
 * Callback that yields null for any item.
 */
class NullItemKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so no item gets its own key.
     */
    override fun invoke(item: Any?): Any? = null
}
