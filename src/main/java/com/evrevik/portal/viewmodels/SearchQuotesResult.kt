/*
 * Runs a paged quote search using the view model's search field, search value, current page and
 * page size. Home uses homeService, the quote model quoteService.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.QuoteResponse
import retrofit2.Response

suspend inline fun HomeViewModel.searchQuotesResult() = homeService.searchQuotes(searchField.value, searchValue.value, _currentPage.value, pageSize)

internal class SearchQuotesResult(private val viewModel: QuoteViewModel) {
    // Each value is read when this runs, so the latest search input and page are sent.
    suspend operator fun invoke(): Response<QuoteResponse> {
        return viewModel.quoteService.searchQuotes(
            viewModel.searchField.value,
            viewModel.searchValue.value,
            viewModel._currentPage.value,
            viewModel.pageSize
        )
    }
}
