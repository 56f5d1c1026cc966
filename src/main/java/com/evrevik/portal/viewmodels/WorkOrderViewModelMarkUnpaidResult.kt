/*
 * Marks a work order unpaid through the service, passing deletePayments through unchanged and
 * returning the Retrofit response as it comes.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

private suspend fun WorkOrderViewModel.markUnpaidResult(
    woID: Int,
    deletePayments: Boolean
): Response<GenericResponse> {
    return workOrderService.markUnpaid(woID, deletePayments)
}
