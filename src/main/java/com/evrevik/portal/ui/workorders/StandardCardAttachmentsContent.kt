/*
 * Provides a card's body as a composable lambda whose only content is the attachment action
 * buttons. It hands those buttons the list, work order id, selection map, colors, view model and
 * dialog flags it was built with. The current subdirectory and the delete-enabled flag are passed
 * as plain values, while the upload and delete flags are passed as MutableStates so the buttons
 * can set them.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color

import com.evrevik.portal.viewmodels.WorkOrderAttachmentsViewModel

/**
 * Implementation of `@Composable (ColumnScope) -> Unit` for the `StandardCard`
 * in `WorkOrderAttachmentsContent`.
 */
class StandardCardAttachmentsContent(
    private val unifiedAttachments: List<Triple<String, Int, Any>>,
    private val woId: Int,
    private val currentSubdirectory: MutableState<String>,
    private val selectedAttachments: SnapshotStateMap<Int, Boolean>,
    private val showUploadDialog: MutableState<Boolean>,
    private val selectAllColor: Color,
    private val deleteColor: Color,
    private val showDeleteConfirm: MutableState<Boolean>,
    private val viewModel: WorkOrderAttachmentsViewModel,
    private val isAnyAttachmentSelected: State<Boolean>,
    private val showCreateFolderDialog: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    /**
     * Reading currentSubdirectory.value and isAnyAttachmentSelected.value here makes this lambda
     * recompose when either changes. The new-folder action only sets showCreateFolderDialog to
     * true.
     */
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Action buttons
        WorkOrderAttachmentsActionButtons(
            list = unifiedAttachments,
            workOrderId = woId,
            subdirectory = currentSubdirectory.value,
            selected = selectedAttachments,
            showUpload = showUploadDialog,
            deleteEnabled = isAnyAttachmentSelected.value,
            selectColor = selectAllColor,
            deleteColor = deleteColor,
            onNewFolder = { showCreateFolderDialog.value = true },
            showDelete = showDeleteConfirm,
            model = viewModel
        )
    }
}
