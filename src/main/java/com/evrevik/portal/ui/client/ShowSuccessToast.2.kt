/*
 * Forwards message to toastViewModel.showToast with ToastType.Success; it must be called from a
 * coroutine.
 */
package com.evrevik.portal.ui.client

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

internal suspend fun ShowSuccessToast(
    toastViewModel: ToastViewModel,
    message: String
) {
    toastViewModel.showToast(
        message,
        ToastType.Success
    )
}
