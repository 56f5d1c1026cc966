/*
 * Sets the view model's _downloadProgress value to the given progress, so whatever observes that
 * holder receives the update.
 */
package com.evrevik.portal.viewmodels

class DownloadZipProgress(private val viewModel: WorkOrderPhotosViewModel, private val progress: Int){
    operator fun invoke(){
        // Publish the current download progress
        viewModel._downloadProgress.value = progress
    }
}
