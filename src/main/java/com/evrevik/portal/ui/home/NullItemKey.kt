package com.evrevik.portal.ui.home

/**
 * Lambda that always returns null.
 */
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets the same null key.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
