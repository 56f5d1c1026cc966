package com.evrevik.portal.ui.client

import com.evrevik.portal.models.LocationsModel

/** Maps a list index to the content type of the item at that index. */
class ContentTypeLookup(
    private val contentType: (LocationsModel) -> Any?,
    private val items: List<LocationsModel>
) : (Int) -> Any? {
    /**
     * Throws if index is outside items. Null here means the item has no content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
