package com.evrevik.portal.ui.workorders

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderAttachmentsViewModel

/**
 * Implementation of `(Boolean, String) -> Unit` that forwards a boolean flag
 * and a message, together with the captured view models and states, to
 * [onDeleteFileResult].
 */
class AttachmentsResultCallback(
    private val toastViewModel: ToastViewModel,
    private val viewModel: WorkOrderAttachmentsViewModel,
    private val woId: Int,
    private val stateA: MutableState<String>,
    private val stateB: MutableState<Boolean>,
    private val stateC: MutableState<Pair<String, Any?>?>,
    private val stateD: State<Boolean>,
) : (Boolean, String) -> Unit {
    /**
     * Each call forwards the same captured view models, work order id and states. Only success and
     * message change between calls, and they are passed last, in the order received.
     */
    override fun invoke(success: Boolean, message: String) {
        onDeleteFileResult(toastViewModel, viewModel, woId, stateA, stateB, stateC, stateD, success, message)
    }
}
