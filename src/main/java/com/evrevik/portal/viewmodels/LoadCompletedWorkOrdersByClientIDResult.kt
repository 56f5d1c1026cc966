/*
 * Fetches completed work orders for the view model's parentID through workOrderService and returns
 * the Response unchanged.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.WorkOrderListResponse
import retrofit2.Response

suspend fun WorkOrderViewModel.loadCompletedWorkOrdersByClientIDResult(): Response<WorkOrderListResponse> = workOrderService.getCompletedWorkOrdersByClientID(parentID)
