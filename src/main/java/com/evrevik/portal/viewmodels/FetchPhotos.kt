package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.PhotosResponse
import retrofit2.Response

/**
 * Requests the page held in _currentPage; this call never advances it.
 */
internal suspend fun QuotePhotosViewModel.fetchPhotos(woId: Int)
        : Response<PhotosResponse> =
    photoService.getPhotos(woId, _currentPage.value, pageSize)
