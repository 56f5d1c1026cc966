/*
 * Loads a single work order by woID as a ViewWorkOrder inside a Response.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.ViewWorkOrder
import retrofit2.Response

suspend fun WorkOrderViewModel.loadWorkOrderResult(woID: Int): Response<ViewWorkOrder> = workOrderService.getWorkOrder(woID)
