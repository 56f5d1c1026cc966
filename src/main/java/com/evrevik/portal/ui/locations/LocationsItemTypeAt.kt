/*
 * Maps a list index to that item's content type using the given function.
 */
package com.evrevik.portal.ui.locations

import com.evrevik.portal.models.LocationsModel

class LocationsItemTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<LocationsModel>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
