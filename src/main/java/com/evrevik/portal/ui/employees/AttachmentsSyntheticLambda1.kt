/*
 * Acts as a two-argument function object that stores seven captured values and, when invoked,
 * forwards them together with its arguments to handleAttachmentAction. It returns that function's
 * result.
 */
package com.evrevik.portal.ui.employees

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.evrevik.portal.viewmodels.EmployeeAttachmentsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Captures its state and forwards a (Boolean, String) result to [handleAttachmentAction].
 */
class AttachmentsSyntheticLambda1(
    val toastViewModel: ToastViewModel,
    val viewModel: EmployeeAttachmentsViewModel,
    val text: String,
    val firstMutableState: MutableState<*>,
    val secondMutableState: MutableState<*>,
    val thirdMutableState: MutableState<*>,
    val observedState: State<*>
) : Function2<Any?, Any?, Any?> {

    /**
     * The first argument must be a Boolean and the second a String. A null or differently typed
     * argument makes the cast throw before handleAttachmentAction runs.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        return handleAttachmentAction(toastViewModel, viewModel, text, firstMutableState, secondMutableState, thirdMutableState, observedState, first as Boolean, second as String)
    }
}
