/*
 * Pairs a list of photos with a total count stored separately, not derived from the list size.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.PhotosModel

data class PhotosResponse(
    val photos: List<PhotosModel>,
    val totalCount: Int
)
