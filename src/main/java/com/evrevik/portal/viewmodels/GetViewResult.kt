/*
 * Fetches the current view from the home or work-order service and returns the response unchanged.
 */
package com.evrevik.portal.viewmodels

import retrofit2.Response

suspend inline fun HomeViewModel.getViewResult() = homeService.getView()

suspend fun WorkOrderViewModel.getViewResult(): Response<String> = workOrderService.getView()
