/*
 * Fetches new photos for either view model, passing its quote or work-order id straight to
 * photoService.getNewPhotos.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.PhotosResponse
import retrofit2.Response

internal suspend fun QuotePhotosViewModel.fetchNewPhotos(quoteID: Int): Response<PhotosResponse> = photoService.getNewPhotos(quoteID)

suspend fun WorkOrderPhotosViewModel.fetchNewPhotos (woID: Int) : Response<PhotosResponse> {
    return photoService.getNewPhotos(woID)
}
