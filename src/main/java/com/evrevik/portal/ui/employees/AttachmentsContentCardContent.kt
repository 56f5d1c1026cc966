/*
 * Adapts the attachments screen's state holders to EmployeeAttachmentsActionButtons. It reads
 * currentSubdirectory and isAnyAttachmentSelected as plain values at the call, so a change to
 * either recomposes this function. The other mutable holders pass through unchanged so the buttons
 * can write to them. Folder creation reaches the buttons only as a callback that sets
 * showCreateFolderDialog to true.
 */
package com.evrevik.portal.ui.employees

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color

import com.evrevik.portal.viewmodels.EmployeeAttachmentsViewModel

/**
 * Card content that shows the attachments action buttons.
 */
@Composable
fun ColumnScope.AttachmentsContentCardContent(
    unifiedAttachments: List<Triple<String, Int, Any>>,
    employeeID: String,
    currentSubdirectory: MutableState<String>,
    selectedAttachments: SnapshotStateMap<Int, Boolean>,
    showUploadDialog: MutableState<Boolean>,
    selectAllColor: Color,
    deleteColor: Color,
    showDeleteConfirm: MutableState<Boolean>,
    viewModel: EmployeeAttachmentsViewModel,
    isAnyAttachmentSelected: State<Boolean>,
    showCreateFolderDialog: MutableState<Boolean>
) {
    // The keyless remember keeps one lambda across recompositions. It captures the
    // showCreateFolderDialog holder from the first composition, so a different holder passed later
    // is ignored.
    val onCreateFolder: () -> Unit = remember {
        { showCreateFolderDialog.value = true }
    }
    EmployeeAttachmentsActionButtons(
        unifiedAttachments,
        employeeID,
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
