/*
 * Sends a whole SavePhotosRequest to photoService.saveNewPhotos and returns the raw Retrofit
 * response, so callers must check success themselves.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.request.SavePhotosRequest
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

/**
 * Sends every photo in the request for one quote together.
 */
internal suspend fun QuotePhotosViewModel.saveAllPhotos(quoteID: Int, request: SavePhotosRequest)
        : Response<GenericResponse> =
    photoService.saveNewPhotos(quoteID, request)

/**
 * The work-order id takes the quote id's place in the same service call.
 */
suspend fun WorkOrderPhotosViewModel.saveAllPhotos (woID: Int, request: SavePhotosRequest) : Response<GenericResponse> {
    return photoService.saveNewPhotos(woID, request)
}
