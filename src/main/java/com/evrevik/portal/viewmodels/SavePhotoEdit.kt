/*
 * Sends one SavePhotoModel to photoService.savePhoto; saveEditedPhoto calls it through
 * safeApiCall.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.SavePhotoModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal suspend fun QuotePhotosViewModel.savePhotoEdit(model: SavePhotoModel)
        : Response<GenericResponse> =
    photoService.savePhoto(model)
