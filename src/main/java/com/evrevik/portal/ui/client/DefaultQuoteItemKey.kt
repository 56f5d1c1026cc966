package com.evrevik.portal.ui.client

// Default for list items: gives every item the same (null) value.
internal object DefaultQuoteItemKey : (Any?) -> Any? {
    /**
     * A null key makes the lazy list key the item by its position.
     */
    override fun invoke(item: Any?): Any? = null
}
