package com.evrevik.portal.viewmodels

import retrofit2.Response

/**
 * The Boolean sits in the body, which is null on failed responses; check both.
 */
suspend fun WorkOrderViewModel.changeViewResult(woView: String): Response<Boolean> = workOrderService.changeView(woView)
