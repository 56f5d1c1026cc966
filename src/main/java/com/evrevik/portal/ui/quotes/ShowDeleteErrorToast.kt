/*
 * Reports a failed line deletion as an error-type toast, putting the caller's error text e
 * unchanged into the message.
 */
package com.evrevik.portal.ui.quotes

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Show delete error toast
 */
internal suspend fun showDeleteErrorToast(toastViewModel: ToastViewModel, e: String) {
    toastViewModel.showToast(
        message = "Error deleting line: $e!",
        type = ToastType.Error
    )
}
