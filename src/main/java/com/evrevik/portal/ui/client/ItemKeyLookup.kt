package com.evrevik.portal.ui.client

import com.evrevik.portal.models.LocationsModel

/** Maps a list index to the key of the item at that index. */
class ItemKeyLookup(
    private val key: (LocationsModel) -> Any,
    private val items: List<LocationsModel>
) : (Int) -> Any {
    /**
     * Throws if index is outside items. Keys must be unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
