/*
 * Holds a fixed error message so that calling this object from a coroutine shows it as an error
 * toast.
 */
package com.evrevik.portal.ui.contacts

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

/** Shows an error toast for Contacts. */
internal class ShowErrorToast(
    private val toastViewModel: ToastViewModel,
    private val errorMessage: String
) {
    /**
     * This is a suspend function, so it can only be called from a coroutine or another suspend
     * function.
     */
    suspend operator fun invoke() {
        toastViewModel.showToast(errorMessage, ToastType.Error)
    }
}
