/*
 * Renders the Cancel and Upload buttons of an upload panel and runs the upload loop. The caller
 * owns all the shared state (the URI list, the uploading flag, the per-file progress map and the
 * redirect flag), so changes made here show up in any composable that reads them. A click on
 * Upload sets the flag, then uploads each URI in turn on the IO dispatcher. Each result goes back
 * to the main thread for progress updates, and once every file has been tried,
 * markPhotosAfterUpload finishes the batch.
 */
package com.evrevik.portal.ui.components

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own: every field is a callback or a state object passed in by the caller.
 */
class UploadActionsContent(
    private val onDismiss: () -> Unit,
    private val uploadFunction: suspend (Uri, String, Int) -> Boolean,
    private val itemType: String,
    private val itemID: Int,
    private val onUploadComplete: () -> Unit,
    private val redirectTo: String?,
    private val navController: NavController,
    private val fileUris: SnapshotStateList<Uri>,
    private val isUploading: MutableState<Boolean>,
    private val fileProgress: SnapshotStateMap<Uri, Int>,
    private val redirectAfterUpload: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Arrangement.End pushes both buttons to the right edge, with Cancel to the left of
        // Upload.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            val shape = RoundedCornerShape(4.dp)

            // Cancel Button
            Button(
                onClick = onDismiss,
                shape = shape,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
            ) {
                AnimatedBlinkText("Cancel")
            }
            Spacer(modifier = Modifier.width(4.dp))
            // Upload Button
            val handleUploadClick: () -> Unit = {
                if (!isUploading.value && fileUris.isNotEmpty()) {
                    isUploading.value = true

                    // Each uploadFunction call is awaited before the next file is taken, so files
                    // upload one at a time in list order: with three URIs, the second starts only
                    // after the first returns or throws.
                    CoroutineScope(Dispatchers.IO).launch {
                        // The same iterator the loop advances is handed to updateFileProgress.
                        val iterator = fileUris.iterator()
                        while (iterator.hasNext()) {
                            val fileUri = iterator.next()
                            try {
                                val isSuccess = uploadFunction(fileUri, itemType, itemID)
                                withContext(Dispatchers.Main) {
                                    // A false result is reported here, unlike an exception, which
                                    // goes to resetFileProgress below.
                                    updateFileProgress(fileProgress, fileUri, isSuccess, iterator)
                                }
                            } catch (e: Exception) {
                                // A thrown exception ends only this file's attempt; the loop goes
                                // on to the next URI.
                                withContext(Dispatchers.Main) {
                                    resetFileProgress(fileProgress, fileUri)
                                }
                            }
                        }

                        // Runs once after the loop, whatever the results were. This class never
                        // sets isUploading back to false itself, so the guard stays closed unless
                        // this call clears it.
                        withContext(Dispatchers.Main) {
                            markPhotosAfterUpload(
                                isUploading,
                                onUploadComplete,
                                redirectAfterUpload,
                                redirectTo,
                                itemType,
                                itemID,
                                onDismiss,
                                navController,
                            )
                        }
                    }
                }
            }

            PrimarySubmitButton(
                onClick = handleUploadClick,
                isFormValid = fileUris.isNotEmpty() && isUploading.value,
                defaultText = "Upload",
                loadingText = "Uploading...",
            )
        }
    }
}
