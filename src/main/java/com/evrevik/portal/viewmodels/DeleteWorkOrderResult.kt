/*
 * Forwards woID to workOrderService.deleteWorkOrder and returns the resulting Response unchanged.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

suspend fun WorkOrderViewModel.deleteWorkOrderResult(woID: Int): Response<GenericResponse> = workOrderService.deleteWorkOrder(woID)
