/*
 * Suspending helper that shows an error toast whose message embeds the given error text, so it
 * must be called from a coroutine.
 */
package com.evrevik.portal.ui.workorders

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

internal class LineDeleteErrorToast(
    private val toastViewModel: ToastViewModel,
    private val error: String
) {
    suspend operator fun invoke() {
        toastViewModel.showToast(
            message = "Error deleting line: $error!",
            type = ToastType.Error
        )
    }
}
