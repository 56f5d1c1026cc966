/*
 * Pairs a success flag with a photo model that may be null.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.PhotosModel

data class GetPhotoResponse(val success: Boolean, val photo: PhotosModel?)
