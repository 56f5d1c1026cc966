/*
 * Sets download progress back to zero for either view model.
 */
package com.evrevik.portal.viewmodels

internal suspend fun QuotePhotosViewModel.resetDownloadProgress() {
    _downloadProgress.value = 0
}

fun WorkOrderPhotosViewModel.resetDownloadProgress() {
    _downloadProgress.value = 0
}
