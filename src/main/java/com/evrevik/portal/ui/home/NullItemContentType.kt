package com.evrevik.portal.ui.home

/**
 * Lookup that returns null, used for items that don't have a content type defined.
 */
object NullItemContentType : (Any?) -> Nothing? {
    /**
     * Every item gets the same null type, whatever its value.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
