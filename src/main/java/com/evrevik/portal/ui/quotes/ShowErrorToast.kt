package com.evrevik.portal.ui.quotes

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Shows the given message through the toast view model as an error toast.
 */
internal fun showErrorToast(toastViewModel: ToastViewModel, errorMessage: String) {
    toastViewModel.showToast(errorMessage, ToastType.Error)
}
