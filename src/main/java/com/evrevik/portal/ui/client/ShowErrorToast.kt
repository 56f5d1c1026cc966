package com.evrevik.portal.ui.client

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Suspending helper that shows the given message as an error-type toast through the toast view
 * model.
 */
internal suspend fun showErrorToast(toastViewModel: ToastViewModel, errorMessage: String) {
    toastViewModel.showToast(errorMessage, ToastType.Error)
}
