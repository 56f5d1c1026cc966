/*
 * Suspends while workOrderService.addWorkOrderFromQuote receives quoteID, then returns the
 * Retrofit Response unchanged.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

suspend fun WorkOrderViewModel.addWorkOrderFromQuoteResult(quoteID: Int): Response<GenericResponse> = workOrderService.addWorkOrderFromQuote(quoteID)
