package com.evrevik.portal.ui.employees

/**
 * Maps a list index to the key of the item at that index.
 */
@Suppress("unused")
class ItemKeyLookup(
    private val key: Function1<Any?, Any>,
    private val items: List<*>,
) : Function1<@ParameterName(name = "index") Int, Any> {
    /**
     * Throws when index lies outside 0 until items.size.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
