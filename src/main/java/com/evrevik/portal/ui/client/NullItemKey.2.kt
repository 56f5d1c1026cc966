package com.evrevik.portal.ui.client

/** Default item key/content type: none. */
object NullItemKey : (Any?) -> Any? {
    /**
     * Returns the same result for every item, so the key carries no per-item identity.
     */
    override fun invoke(item: Any?): Nothing? = null
}
