package com.evrevik.portal.ui.home

import androidx.compose.runtime.MutableState

import com.evrevik.portal.models.QuotesModel

internal class ShowQuoteDeleteAction(
    private val quote: QuotesModel,
    private val quoteToDelete: MutableState<QuotesModel>,
    private val showQuoteDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * The quote is set before the dialog flag so the dialog opens with this quote selected.
     */
    override fun invoke() {
        // Set the quote to delete
        quoteToDelete.value = quote
        // Show the quote delete dialog box
        showQuoteDeleteDialog.value = true
    }
}
