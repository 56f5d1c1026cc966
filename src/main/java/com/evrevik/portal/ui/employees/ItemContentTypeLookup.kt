package com.evrevik.portal.ui.employees

/**
 * Maps a list index to the content type of the item at that index.
 */
@Suppress("unused")
class ItemContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<@ParameterName(name = "index") Int, Any?> {
    /**
     * Throws for an out-of-range index; the result itself may be null.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
