/*
 * Requests the full work order list, passing no page or filter arguments, and returns the
 * Response.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.WorkOrderListResponse
import retrofit2.Response

suspend fun WorkOrderViewModel.loadNonPagedWorkOrdersResult(): Response<WorkOrderListResponse> = workOrderService.getNonPagedWorkOrders()
