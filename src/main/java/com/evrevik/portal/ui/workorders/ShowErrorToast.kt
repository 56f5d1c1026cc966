/*
 * Forwards a message to the toast view model as an error-type toast; callers must be in a
 * coroutine.
 */
package com.evrevik.portal.ui.workorders

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

internal suspend fun showErrorToast(toastViewModel: ToastViewModel, errorMessage: String) =
    toastViewModel.showToast(errorMessage, ToastType.Error)
