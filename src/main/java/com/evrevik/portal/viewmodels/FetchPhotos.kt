/*
 * Fetches one page of photos for a quote or work order, using the page held in _currentPage when
 * called.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.PhotosResponse
import retrofit2.Response

internal suspend fun QuotePhotosViewModel.fetchPhotos(quoteID: Int)
        : Response<PhotosResponse> =
    photoService.getPhotos(quoteID, _currentPage.value, pageSize)

suspend fun WorkOrderPhotosViewModel.fetchPhotos(woID: Int) : Response<PhotosResponse> {
    // Update _currentPage before calling this, or the same page is fetched again.
    val pageNum = _currentPage.value
    val pageSize = getPageSize()

    return photoService.getPhotos(woID, pageNum, pageSize)
}
