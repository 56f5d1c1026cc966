/*
 * Sends the held quote model to the service as an update, and its response carries no body.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.QuotesModel
import retrofit2.Response

internal class SaveQuoteResult(private val viewModel: QuoteViewModel, private val model: QuotesModel) {
    suspend operator fun invoke(): Response<Unit> {
        return viewModel.quoteService.updateQuote(model)
    }
}
