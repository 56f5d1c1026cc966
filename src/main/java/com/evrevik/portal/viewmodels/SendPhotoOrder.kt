/*
 * Forwards photo order updates to the photo service and returns its Unit-bodied Retrofit response.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.PhotoOrderUpdate

import retrofit2.Response

suspend fun WorkOrderPhotosViewModel.sendPhotoOrder(request: List<PhotoOrderUpdate>) : Response<Unit> {
    return photoService.updatePhotoOrder(request)
}
