/*
 * Saves the held SOW model through the view model's quote service and returns the response without
 * checking its status.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.SowModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

internal class SaveSowResult(private val viewModel: QuoteViewModel, private val model: SowModel) {
    suspend operator fun invoke(): Response<GenericResponse> {
        return viewModel.quoteService.saveSow(model)
    }
}
