/*
 * Requests one page of work orders for parentID, reading _currentPage.value at call time and
 * sizing the page by pageSize.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.WorkOrderResponse
import retrofit2.Response

suspend fun WorkOrderViewModel.loadWorkOrdersByClientIDResult(): Response<WorkOrderResponse> = workOrderService.getWorkOrdersByClientID(parentID, _currentPage.value, pageSize)
