package com.evrevik.portal.ui.quotes

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Shows the given message through the toast view model as a success toast.
 */
internal fun showSuccessToast(toastViewModel: ToastViewModel, message: String) {
    toastViewModel.showToast(message, ToastType.Success)
}
