package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GetPhotoResponse
import retrofit2.Response

/**
 * Looks up one photo by its own id, not by quote.
 */
internal suspend fun QuotePhotosViewModel.fetchPhoto(photoId: Int): Response<GetPhotoResponse> =
    photoService.getPhoto(photoId)

/**
 * Looks up a single photo by ID; HTTP errors stay inside the returned Response.
 */
suspend fun WorkOrderPhotosViewModel.fetchPhoto (photoID: Int) : Response<GetPhotoResponse> {
    return photoService.getPhoto(photoID)
}
