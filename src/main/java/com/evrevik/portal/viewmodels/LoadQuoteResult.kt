/*
 * Fetches one quote by its ID through the view model's quote service and returns the response
 * unchecked.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.ViewQuote
import retrofit2.Response

internal class LoadQuoteResult(private val viewModel: QuoteViewModel, private val quoteID: Int) {
    suspend operator fun invoke(): Response<ViewQuote> {
        return viewModel.quoteService.getQuote(quoteID)
    }
}
