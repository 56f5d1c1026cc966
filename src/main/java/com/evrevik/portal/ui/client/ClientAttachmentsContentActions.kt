/*
 * Composes the attachment action buttons inside a column by forwarding the stored lists, colors,
 * state holders and view model to ClientAttachmentsActionButtons. The current subdirectory and the
 * any-selected flag are read as plain values during composition. The selection map and the upload
 * and delete dialog flags are passed on as state objects.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color

import com.evrevik.portal.viewmodels.ClientAttachmentsViewModel

internal class ClientAttachmentsContentActions(
    private val unifiedAttachments: List<Triple<String, Int, Any>>,
    private val clientId: String,
    private val currentSubdirectory: MutableState<String>,
    private val selectedAttachments: SnapshotStateMap<Int, Boolean>,
    private val showUploadDialog: MutableState<Boolean>,
    private val selectAllColor: Color,
    private val deleteColor: Color,
    private val showDeleteConfirm: MutableState<Boolean>,
    private val viewModel: ClientAttachmentsViewModel,
    private val isAnyAttachmentSelected: State<Boolean>,
    private val showCreateFolderDialog: MutableState<Boolean>,
) {

    @Composable
    @Suppress("ComposeUnstableReceiver")
    fun ColumnScope.Content() {
        // The callback is remembered so that the same instance is reused across recompositions.
        // Calling it only sets showCreateFolderDialog to true.
        val onCreateFolder = remember {
            {
                showCreateFolderDialog.value = true
            }
        }

        // Reading currentSubdirectory.value and isAnyAttachmentSelected.value here makes this
        // content recompose whenever either of them changes.
        ClientAttachmentsActionButtons (
            unifiedAttachments,
            clientId,
            currentSubdirectory.value,
            selectedAttachments,
            showUploadDialog,
            isAnyAttachmentSelected.value,
            selectAllColor,
            deleteColor,
            onCreateFolder,
            showDeleteConfirm,
            viewModel
        )
    }
}
