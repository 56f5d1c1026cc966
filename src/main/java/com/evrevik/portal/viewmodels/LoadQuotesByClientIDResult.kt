/*
 * Loads one page of quotes for the view model's parent ID through its quote service.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.QuoteResponse
import retrofit2.Response

internal class LoadQuotesByClientIDResult(private val viewModel: QuoteViewModel) {
    suspend operator fun invoke(): Response<QuoteResponse> {
        // Page number and size are read when invoked, not when constructed.
        return viewModel.quoteService.getQuotesByClientID(
            viewModel.parentID,
            viewModel._currentPage.value,
            viewModel.pageSize
        )
    }
}
