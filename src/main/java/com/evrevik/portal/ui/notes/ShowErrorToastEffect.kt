/*
 * Suspends while the toast view model shows the given message as an error toast.
 */
package com.evrevik.portal.ui.notes

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

suspend fun showErrorToast(
    toastViewModel: ToastViewModel,
    errorMessage: String
) {
    toastViewModel.showToast(
        errorMessage,
        ToastType.Error
    )
}
