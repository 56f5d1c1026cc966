/*
 * Wraps a quote's attachment-screen state into a callback of type (Boolean, String) -> Unit, so
 * whatever reports a result calls it with a success flag and a message, and the captured state
 * travels with them to handleAttachmentsSubmit.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.evrevik.portal.viewmodels.QuoteAttachmentsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Holds the state holders rather than their values, so the handler sees whatever they contain at
 * the moment it is invoked; selectedAttachments accepts a MutableState of any element type.
 */
class AttachmentsSubmitHandler(
    private val toastViewModel: ToastViewModel,
    private val viewModel: QuoteAttachmentsViewModel,
    private val quoteId: Int,
    private val selectedAttachments: MutableState<*>,
    private val showUploadDialog: MutableState<Boolean>,
    private val showDeleteConfirm: MutableState<Boolean>,
    private val isAnyAttachmentSelected: State<Boolean>
) : (Boolean, String) -> Unit {

    // Forwards the captured state together with the (success, message) result
    override fun invoke(success: Boolean, message: String) {
        handleAttachmentsSubmit(
            toastViewModel,
            viewModel,
            quoteId,
            selectedAttachments,
            showUploadDialog,
            showDeleteConfirm,
            isAnyAttachmentSelected,
            success,
            message
        )
    }
}
