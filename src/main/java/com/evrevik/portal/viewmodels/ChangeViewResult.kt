/*
 * Passes a view name to the changeView call of the home or work-order service and returns the
 * result unchanged.
 */
package com.evrevik.portal.viewmodels

import retrofit2.Response

@Suppress("NOTHING_TO_INLINE")
suspend inline fun HomeViewModel.changeViewResult(mainView: String) = homeService.changeView(mainView)

suspend fun WorkOrderViewModel.changeViewResult(woView: String): Response<Boolean> = workOrderService.changeView(woView)
