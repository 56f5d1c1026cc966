/*
 * Wraps one delete call: invoking it packs the selected photo IDs and the parent ID into a
 * DeletePhotosRequest and sends it through the view model's photo service.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.DeletePhotosRequest
import com.evrevik.portal.models.response.DeletePhotosResponse
import retrofit2.Response

class DeleteSelectedPhotosResult(private val viewModel: WorkOrderPhotosViewModel, private val selectedPhotoIDs: List<Int>, private val parentID: String){
    suspend operator fun invoke(): Response<DeletePhotosResponse> {
        val request = DeletePhotosRequest(selectedPhotoIDs, parentID)
        // Returns the raw Retrofit response, so callers must check its success and body
        // themselves.
        return viewModel.photoService.deleteSelectedPhotos(request)
    }
}
