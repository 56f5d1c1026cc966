/*
 * Fetches photos for a quote or work order without paging; unlike fetchPhotos, no page number or
 * size is sent.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.PhotosResponse
import retrofit2.Response

internal suspend fun QuotePhotosViewModel.fetchNonPagedPhotos(quoteID: Int)
        : Response<PhotosResponse> =
    photoService.getNonPagedPhotos(quoteID)

suspend fun WorkOrderPhotosViewModel.fetchNonPagedPhotos (woID: Int) : Response<PhotosResponse> {
    return photoService.getNonPagedPhotos(woID)
}
