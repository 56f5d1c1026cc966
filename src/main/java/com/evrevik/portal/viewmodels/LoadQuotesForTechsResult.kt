/*
 * Loads one page of quotes for techs from the quote service, using the caller's current page and
 * page size.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.QuoteResponse
import retrofit2.Response

suspend inline fun HomeViewModel.loadQuotesForTechsResult() = quoteService.getQuotesForTechs(_currentPage.value, pageSize)

internal class LoadQuotesForTechsResult(private val viewModel: QuoteViewModel) {
    // The page is read when invoked, so setting _currentPage first selects which page loads.
    suspend operator fun invoke(): Response<QuoteResponse> {
        return viewModel.quoteService.getQuotesForTechs(
            viewModel._currentPage.value,
            viewModel.pageSize
        )
    }
}
