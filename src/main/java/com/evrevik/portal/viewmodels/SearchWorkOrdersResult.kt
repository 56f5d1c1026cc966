/*
 * Reads the current search field, value, page index and page size from HomeViewModel and passes
 * them to the home service's work order search.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.WorkOrderResponse
import retrofit2.Response

suspend fun HomeViewModel.searchWorkOrdersResult(): Response<WorkOrderResponse> {
    val field = searchField.value
    val value = searchValue.value
    val currentPageIndex = _currentPage.value
    val pageSize = pageSize

    return homeService.searchWorkOrders(
        field,
        value,
        currentPageIndex,
        pageSize
    )
}
