/*
 * Forwards errorMessage to toastViewModel.showToast with ToastType.Error; it must be called from a
 * coroutine.
 */
package com.evrevik.portal.ui.client

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

internal suspend fun ShowErrorToast(
    toastViewModel: ToastViewModel,
    errorMessage: String
) {
    toastViewModel.showToast(
        errorMessage,
        ToastType.Error
    )
}
