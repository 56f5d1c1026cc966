/*
 * Passes the given WorkOrdersModel to workOrderService.addWorkOrder and suspends until the
 * Retrofit Response comes back, returned as is.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.WorkOrdersModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

suspend fun WorkOrderViewModel.addWorkOrderResult(model: WorkOrdersModel): Response<GenericResponse> = workOrderService.addWorkOrder(model)
