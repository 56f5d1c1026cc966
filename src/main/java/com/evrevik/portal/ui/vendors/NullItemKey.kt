package com.evrevik.portal.ui.vendors

// Default content type: no item has one
object NullItemKey : (Any?) -> Nothing? {
    /**
     * The same null for every item, so all share one content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
