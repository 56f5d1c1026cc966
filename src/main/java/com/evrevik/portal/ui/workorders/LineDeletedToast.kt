/*
 * Suspending helper that shows a fixed success toast reporting a deleted line, so it must be
 * called from a coroutine.
 */
package com.evrevik.portal.ui.workorders

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

internal class LineDeletedToast(
    private val toastViewModel: ToastViewModel
) {
    suspend operator fun invoke() {
        toastViewModel.showToast(
            message = "Line deleted successfully!",
            type = ToastType.Success
        )
    }
}
