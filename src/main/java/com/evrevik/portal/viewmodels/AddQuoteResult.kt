/*
 * Sends the held quote model to the view model's quote service as a new quote and returns the
 * response unchecked, as a suspend call.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal class AddQuoteResult(private val viewModel: QuoteViewModel, private val model: QuotesModel) {
    suspend operator fun invoke(): Response<GenericResponse> {
        return viewModel.quoteService.addQuote(model)
    }
}
