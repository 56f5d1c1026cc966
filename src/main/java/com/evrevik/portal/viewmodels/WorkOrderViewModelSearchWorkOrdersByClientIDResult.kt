/*
 * Runs a paged work order search that passes the view model's parentID along with the current
 * search field, search value, page and pageSize, all read when the call runs.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.WorkOrderResponse
import retrofit2.Response

private suspend fun WorkOrderViewModel.searchWorkOrdersByClientIDResult(): Response<WorkOrderResponse> {
    return workOrderService.searchWorkOrdersByClientID(
        parentID,
        searchField.value,
        searchValue.value,
        _currentPage.value,
        pageSize
    )
}
