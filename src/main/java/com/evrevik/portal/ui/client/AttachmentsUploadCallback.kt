/*
 * Wraps upload-result handling in a function object that takes an ok flag and a message. The view
 * models, client id and upload state holders are stored when it is built, and each call passes
 * them, followed by the two arguments, to handleUploadResult.
 */
package com.evrevik.portal.ui.client

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.evrevik.portal.viewmodels.ClientAttachmentsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

private class AttachmentsUploadCallback (
    private val toastViewModel: ToastViewModel,
    private val viewModel: ClientAttachmentsViewModel,
    private val clientId: String,
    private val isUploading: MutableState<Boolean>,
    private val uploadError: MutableState<String?>,
    private val showUploadDialog: MutableState<Boolean>,
    private val uploadProgress: State<Int>,
) : (Boolean, String) -> Unit {

    /**
     * The arguments are passed by position, so this order must match the parameter order of
     * handleUploadResult.
     */
    override operator fun invoke(ok: Boolean, message: String) =
        handleUploadResult(
            toastViewModel,
            viewModel,
            clientId,
            isUploading,
            uploadError,
            showUploadDialog,
            uploadProgress,
            ok,
            message
        )
}
