/*
 * Suspends until the photo service answers and hands back the raw Retrofit response unchecked, so
 * the caller must test success and read the body itself.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.DeletePhotosRequest
import com.evrevik.portal.models.response.DeletePhotosResponse
import retrofit2.Response

/** Calls service.deleteSelectedPhotos(DeletePhotosRequest(ids, parentID)). */
internal suspend fun QuotePhotosViewModel.deleteSelectedPhotosCall(
    ids: List<Int>,
    parentID: String
): Response<DeletePhotosResponse> {
    return photoService.deleteSelectedPhotos(DeletePhotosRequest(ids, parentID))
}
