/*
 * Works like the client ID search but passes no parentID, querying work orders with the current
 * search field, search value, page and pageSize.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.WorkOrderResponse
import retrofit2.Response

private suspend fun WorkOrderViewModel.searchWorkOrdersResult(): Response<WorkOrderResponse> {
    return workOrderService.searchWorkOrders(
        searchField.value,
        searchValue.value,
        _currentPage.value,
        pageSize
    )
}
