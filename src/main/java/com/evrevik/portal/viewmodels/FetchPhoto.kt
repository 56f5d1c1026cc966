package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GetPhotoResponse
import retrofit2.Response

/**
 * Looks up one photo by its own id, not by work order.
 */
internal suspend fun QuotePhotosViewModel.fetchPhoto(photoId: Int): Response<GetPhotoResponse> =
    photoService.getPhoto(photoId)
