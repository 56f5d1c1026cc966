package com.evrevik.portal.viewmodels

/**
 * Search field and value are read at call time, alongside current paging.
 */
suspend inline fun HomeViewModel.searchQuotesResult() = homeService.searchQuotes(searchField.value, searchValue.value, _currentPage.value, pageSize)
