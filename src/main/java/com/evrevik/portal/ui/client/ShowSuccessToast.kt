package com.evrevik.portal.ui.client

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Suspending helper that shows the given message as a success-type toast through the view model.
 */
internal suspend fun showSuccessToast(toastViewModel: ToastViewModel, message: String) {
    toastViewModel.showToast(message, ToastType.Success)
}
