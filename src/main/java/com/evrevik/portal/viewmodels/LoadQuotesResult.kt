package com.evrevik.portal.viewmodels

/**
 * _currentPage is read at call time, so set the page before calling.
 */
suspend inline fun HomeViewModel.loadQuotesResult() = homeService.getQuotes(_currentPage.value, pageSize)
