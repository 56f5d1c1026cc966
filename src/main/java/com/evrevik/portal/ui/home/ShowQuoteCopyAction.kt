package com.evrevik.portal.ui.home

import androidx.compose.runtime.MutableState

import com.evrevik.portal.models.QuotesModel

internal class ShowQuoteCopyAction(
    private val quote: QuotesModel,
    private val quoteToCopy: MutableState<QuotesModel>,
    private val showQuoteCopyDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * The quote is set first so the copy dialog opens with this quote selected.
     */
    override fun invoke() {
        // Set the quote to copy
        quoteToCopy.value = quote

        // Show the quote copy dialog box
        showQuoteCopyDialog.value = true
    }
}
