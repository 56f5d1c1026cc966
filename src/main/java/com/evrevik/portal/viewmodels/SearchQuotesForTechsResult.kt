/*
 * Reads the current search field, value, page index and page size from HomeViewModel and passes
 * them to the quote service's technician search.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.QuoteResponse
import retrofit2.Response

suspend fun HomeViewModel.searchQuotesForTechsResult(): Response<QuoteResponse>{
    val field = searchField.value
    val value = searchValue.value
    val currentPageIndex = _currentPage.value
    val pageSize = pageSize

    return quoteService.searchQuotesForTechs(
        field,
        value,
        currentPageIndex,
        pageSize
    )
}
