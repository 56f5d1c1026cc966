/*
 * Wraps a list of SavePhotoModel entries so that they are passed as one value.
 */
package com.evrevik.portal.models.request

import com.evrevik.portal.models.SavePhotoModel

data class SavePhotosRequest(
    val photos: List<SavePhotoModel>
)
