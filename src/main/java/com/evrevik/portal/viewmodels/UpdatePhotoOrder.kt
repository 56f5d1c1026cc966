/*
 * Sends the complete reordered list to photoService.updatePhotoOrder in one call.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.PhotoOrderUpdate
import retrofit2.Response

internal suspend fun QuotePhotosViewModel.updatePhotoOrder(orderedPhotos: List<PhotoOrderUpdate>)
        : Response<Unit> =
    photoService.updatePhotoOrder(orderedPhotos)
