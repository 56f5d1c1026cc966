/*
 * Saves a WorkOrdersModel through the work order service and returns the Retrofit response,
 * leaving success checks to the caller.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.WorkOrdersModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

private suspend fun WorkOrderViewModel.saveWorkOrderResult(model: WorkOrdersModel): Response<GenericResponse> {
    return workOrderService.saveWorkOrder(model)
}
