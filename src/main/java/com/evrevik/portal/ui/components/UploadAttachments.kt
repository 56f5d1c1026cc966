/*
 * Uploads each file in fileUris one after another through uploadFunction, passing the current
 * security value and parentID. Each file's result goes to recordProgress on the main thread, and
 * finishUpload runs once on the main thread after every file has been tried.
 */
package com.evrevik.portal.ui.components

import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun uploadAttachments(
    fileUris: SnapshotStateList<Uri>,
    uploadFunction: suspend (Uri, String, String) -> Boolean,
    selectedSecurity: MutableState<String>,
    parentID: String,
    fileProgress: SnapshotStateMap<Uri, Int>,
    isUploading: MutableState<Boolean>,
    onUploadComplete: () -> Unit,
    onDismiss: () -> Unit,
) {
    fileUris.forEach { uri ->
        // An upload that throws is treated as a failed upload
        val success =
            try {
                // selectedSecurity is read again for each file, so a change made during the batch
                // applies to the files still waiting.
                uploadFunction(uri, selectedSecurity.value, parentID)
            } catch (_: Exception) {
                false
            }

        // Each result is recorded as soon as its file finishes, not after the whole batch.
        withContext(Dispatchers.Main) {
            recordProgress(fileProgress, uri, success, fileUris)
        }
    }

    withContext(Dispatchers.Main) {
        finishUpload(isUploading, onUploadComplete, onDismiss)
    }
}
