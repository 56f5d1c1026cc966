package com.evrevik.portal.ui.client

/** Default content type: every item has none. */
object NullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
