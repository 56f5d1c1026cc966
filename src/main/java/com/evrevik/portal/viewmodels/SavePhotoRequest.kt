/*
 * Passes a photo save model to the photo service and returns its Retrofit response as is.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.SavePhotoModel
import com.evrevik.portal.models.response.GenericResponse

import retrofit2.Response

suspend fun WorkOrderPhotosViewModel.savePhotoRequest (model: SavePhotoModel) : Response<GenericResponse> {
    return photoService.savePhoto(model)
}
