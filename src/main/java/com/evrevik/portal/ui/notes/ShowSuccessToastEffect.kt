/*
 * Suspends while the toast view model shows the message as a success toast.
 */
package com.evrevik.portal.ui.notes

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

suspend fun showSuccessToast(
    toastViewModel: ToastViewModel,
    message: String
) {
    toastViewModel.showToast(
        message,
        ToastType.Success
    )
}
