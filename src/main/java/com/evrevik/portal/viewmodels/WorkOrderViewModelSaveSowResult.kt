/*
 * Saves a SowModel through the work order service and returns the Retrofit response without
 * inspecting its status or body.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.SowModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

private suspend fun WorkOrderViewModel.saveSowResult(model: SowModel): Response<GenericResponse> {
    return workOrderService.saveSow(model)
}
