/*
 * Saves a work order status through the service; the caller must check the returned Retrofit
 * response for success or error.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.WorkOrderStatusModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

private suspend fun WorkOrderViewModel.saveStatusResult(model: WorkOrderStatusModel): Response<GenericResponse> {
    return workOrderService.saveStatus(model)
}
