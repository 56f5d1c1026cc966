/*
 * Reports a successful line deletion as a success-type toast with a fixed message; being suspend,
 * it must run in a coroutine.
 */
package com.evrevik.portal.ui.quotes

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Show delete success toast
 */
internal suspend fun showDeleteSuccessToast(toastViewModel: ToastViewModel) {
    toastViewModel.showToast(
        message = "Line deleted successfully!",
        type = ToastType.Success
    )
}
