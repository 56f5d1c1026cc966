/*
 * Holds selected integer photo ids together with a parentID kept as a String.
 */
package com.evrevik.portal.models.request

data class DeletePhotosRequest(
    val selectedPhotos: List<Int>,
    val parentID: String
)
