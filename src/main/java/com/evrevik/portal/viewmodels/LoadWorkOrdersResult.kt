/*
 * Loads one page of work orders at the current page and page size. Home uses homeService and the
 * work-order model uses workOrderService.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.WorkOrderResponse
import retrofit2.Response

suspend inline fun HomeViewModel.loadWorkOrdersResult() = homeService.getWorkOrders(_currentPage.value, pageSize)

suspend fun WorkOrderViewModel.loadWorkOrdersResult(): Response<WorkOrderResponse> = workOrderService.getWorkOrders(_currentPage.value, pageSize)
