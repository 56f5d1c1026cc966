/*
 * Marks one quote for deletion when invoked: stores it in the shared quote state first, then
 * raises the dialog flag.
 */
package com.evrevik.portal.ui.client

import androidx.compose.runtime.MutableState
import com.evrevik.portal.models.QuotesModel

internal class DeleteQuoteRequest(
    private val quote: QuotesModel,
    private val quoteToDelete: MutableState<QuotesModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        quoteToDelete.value = quote
        showDeleteDialog.value = true
    }
}
