package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.DeletePhotosRequest
import com.evrevik.portal.models.response.DeletePhotosResponse
import com.evrevik.portal.network.QuotePhotoService
import retrofit2.Response

/** Calls service.deleteSelectedPhotos(DeletePhotosRequest(ids, parentID)). */
internal suspend fun QuotePhotosViewModel.deleteSelectedPhotosCall(
    ids: List<Int>,
    parentID: String
): Response<DeletePhotosResponse> {
    val service: QuotePhotoService = photoService
    // Returns the raw Response without checking isSuccessful, so callers must inspect the code and
    // a possibly null body.
    return service.deleteSelectedPhotos(DeletePhotosRequest(ids, parentID))
}
