package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.QuoteResponse
import retrofit2.Response

internal class LoadQuotesForTechsResult(private val viewModel: QuoteViewModel) {
    suspend operator fun invoke(): Response<QuoteResponse> {
        // Paging values come from the view model on each call, as with the other list loads.
        return viewModel.quoteService.getQuotesForTechs(
            viewModel._currentPage.value,
            viewModel.pageSize
        )
    }
}
