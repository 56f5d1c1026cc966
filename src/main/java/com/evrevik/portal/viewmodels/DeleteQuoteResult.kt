/*
 * Asks the view model's quote service to delete the quote with the given ID and returns the
 * response without checking it.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal class DeleteQuoteResult(private val viewModel: QuoteViewModel, private val quoteID: Int) {
    suspend operator fun invoke(): Response<GenericResponse> {
        return viewModel.quoteService.deleteQuote(quoteID)
    }
}
