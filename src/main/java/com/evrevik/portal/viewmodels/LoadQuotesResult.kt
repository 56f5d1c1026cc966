/*
 * Loads one page of quotes at the current page and page size. The home view model uses homeService
 * and the quote view model uses quoteService.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.QuoteResponse
import retrofit2.Response

suspend inline fun HomeViewModel.loadQuotesResult() = homeService.getQuotes(_currentPage.value, pageSize)

internal class LoadQuotesResult(private val viewModel: QuoteViewModel) {
    suspend operator fun invoke(): Response<QuoteResponse> {
        return viewModel.quoteService.getQuotes(
            viewModel._currentPage.value,
            viewModel.pageSize
        )
    }
}
