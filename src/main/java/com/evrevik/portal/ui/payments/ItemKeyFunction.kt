package com.evrevik.portal.ui.payments

/**
 * Maps an index to the key of the item at that index.
 */
class ItemKeyFunction(val key: (item: Any?) -> Any?, val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * An index outside items throws. Null entries are passed to key unchanged.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
