package com.evrevik.portal.viewmodels

import retrofit2.Response

/**
 * The view string is read from the body; handle a null body.
 */
suspend fun WorkOrderViewModel.getViewResult(): Response<String> = workOrderService.getView()
