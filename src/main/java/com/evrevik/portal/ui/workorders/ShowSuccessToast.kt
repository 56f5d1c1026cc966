package com.evrevik.portal.ui.workorders

import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel

/** Shorthand helper for showing a success toast */
internal suspend fun showSuccessToast(toastViewModel: ToastViewModel, message: String) =
    toastViewModel.showToast(message, ToastType.Success)
