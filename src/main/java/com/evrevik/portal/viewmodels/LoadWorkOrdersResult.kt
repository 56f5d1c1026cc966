package com.evrevik.portal.viewmodels

/**
 * _currentPage is read at call time; pageSize sets rows per page.
 */
suspend inline fun HomeViewModel.loadWorkOrdersResult() = homeService.getWorkOrders(_currentPage.value, pageSize)
