/*
 * Marks the work order with this ID paid through the view model's service and returns the Retrofit
 * response without checking it.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

private suspend fun WorkOrderViewModel.markPaidResult(woID: Int): Response<GenericResponse> {
    return workOrderService.markPaid(woID)
}
