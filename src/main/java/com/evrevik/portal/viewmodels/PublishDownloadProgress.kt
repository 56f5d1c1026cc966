package com.evrevik.portal.viewmodels

/** Sets `_downloadProgress` to the given progress. */
internal fun QuotePhotosViewModel.publishDownloadProgress(progress: Int) {
    // The value is stored as given; any range check is left to the caller.
    _downloadProgress.value = progress
}
