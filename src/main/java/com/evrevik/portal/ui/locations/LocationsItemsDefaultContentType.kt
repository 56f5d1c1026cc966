package com.evrevik.portal.ui.locations

// Default content type for every location item: none.
object LocationsItemsDefaultContentType : (Any?) -> Any? {

    /**
     * Every item gets the same null type, so all items share one reuse group.
     */
    override fun invoke(item: Any?): Any? = null
}
