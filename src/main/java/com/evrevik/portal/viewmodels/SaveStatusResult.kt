/*
 * Saves the held quote status model through the view model's quote service, so callers must
 * inspect the returned response for success.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.QuoteStatusModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal class SaveStatusResult(private val viewModel: QuoteViewModel, private val model: QuoteStatusModel) {
    suspend operator fun invoke(): Response<GenericResponse> {
        return viewModel.quoteService.saveStatus(model)
    }
}
