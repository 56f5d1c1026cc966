package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.PhotosResponse
import retrofit2.Response

/**
 * Sends no page or page size, unlike fetchPhotos.
 */
internal suspend fun QuotePhotosViewModel.fetchNonPagedPhotos(woId: Int)
        : Response<PhotosResponse> =
    photoService.getNonPagedPhotos(woId)
