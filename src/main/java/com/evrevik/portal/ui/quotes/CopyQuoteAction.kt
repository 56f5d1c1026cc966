/*
 * A no-argument callback that stores the chosen quote in Compose state and then sets the flag that
 * shows the copy dialog.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.runtime.MutableState

import com.evrevik.portal.models.QuotesModel

internal class CopyQuoteAction(
    private val quote: QuotesModel,
    private val quoteToCopy: MutableState<QuotesModel?>,
    private val showQuoteCopyDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        // The quote is set before the flag so the dialog can read the quote to copy once it shows.
        quoteToCopy.value = quote
        showQuoteCopyDialog.value = true
    }
}
