package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.SavePhotosRequest
import com.evrevik.portal.models.response.GenericResponse

import retrofit2.Response

/**
 * Sends the whole request for the work order in one call and returns the raw response.
 */
suspend fun WorkOrderPhotosViewModel.saveAllPhotos (woID: Int, request: SavePhotosRequest) : Response<GenericResponse> {
    return photoService.saveNewPhotos(woID, request)
}
