package com.evrevik.portal.ui.quotes

// Default key/content type for list items: none
object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * With a null key, the lazy list falls back to its default position-based key.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
