package com.evrevik.portal.ui.payments

/**
 * Maps an index to the content type of the item at that index.
 */
class ItemContentTypeFunction(val contentType: (item: Any?) -> Any?, val items: List<Any?>) :
    Function1<Int, Any?> {
    /**
     * An index outside items throws. Null entries are passed to contentType unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
