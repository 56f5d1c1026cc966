/*
 * Holds a success message so that calling this object from a coroutine shows it as a success
 * toast.
 */
package com.evrevik.portal.ui.contacts

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

/** Shows a success toast for Contacts. */
internal class ShowSuccessToast(
    private val toastViewModel: ToastViewModel,
    private val message: String?
) {
    suspend operator fun invoke() {
        // The message may be null and is passed to showToast unchanged.
        toastViewModel.showToast(message, ToastType.Success)
    }
}
