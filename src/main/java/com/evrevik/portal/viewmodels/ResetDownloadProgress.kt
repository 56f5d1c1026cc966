package com.evrevik.portal.viewmodels

internal suspend fun QuotePhotosViewModel.resetDownloadProgress() {
    // Puts the shared download progress back at zero.
    _downloadProgress.value = 0
}
