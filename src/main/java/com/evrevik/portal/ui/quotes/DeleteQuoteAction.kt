/*
 * A no-argument callback that stores the chosen quote in Compose state and then sets the flag that
 * shows the delete dialog.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.runtime.MutableState

import com.evrevik.portal.models.QuotesModel

internal class DeleteQuoteAction(
    private val quote: QuotesModel,
    private val quoteToDelete: MutableState<QuotesModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        // The quote is set before the flag so the dialog can read the quote to delete once it
        // shows.
        quoteToDelete.value = quote
        showDeleteDialog.value = true
    }
}
