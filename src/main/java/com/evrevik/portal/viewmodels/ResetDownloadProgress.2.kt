package com.evrevik.portal.viewmodels

/**
 * Sets download progress back to 0, which observers of _downloadProgress will see.
 */
fun WorkOrderPhotosViewModel.resetDownloadProgress() {
    _downloadProgress.value = 0
}
