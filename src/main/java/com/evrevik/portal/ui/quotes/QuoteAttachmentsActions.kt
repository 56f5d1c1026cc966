/*
 * Bundles a quote's attachment list, folder navigation, selection and dialog state into one
 * composable object that draws the action buttons when it is invoked inside a column. Its invoke
 * unwraps the current subdirectory and the any-selected flag into plain values and adds a
 * create-folder callback. Everything else goes to QuoteAttachmentsActionButtons unchanged, so the
 * buttons can open dialogs, change the selection map and reach the view model.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import com.evrevik.portal.viewmodels.QuoteAttachmentsViewModel

internal class QuoteAttachmentsActions(
        private val unifiedAttachments: List<Triple<String, Int, Any>>,
        private val quoteId: Int,
        private val currentSubdirectory: MutableState<String>,
        private val selectedAttachments: SnapshotStateMap<Int, Boolean>,
        private val showUploadDialog: MutableState<Boolean>,
        private val selectAllColor: Color,
        private val deleteColor: Color,
        private val showDeleteConfirm: MutableState<Boolean>,
        private val viewModel: QuoteAttachmentsViewModel,
        private val isAnyAttachmentSelected: State<Boolean>,
        private val showCreateFolderDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Remembered without keys, so the same lambda instance survives recompositions at this
        // call site and the buttons receive a stable callback; it only sets the dialog flag, and
        // whatever observes showCreateFolderDialog shows the dialog.
        val onCreateFolder = remember { { showCreateFolderDialog.value = true } }
        // Reading currentSubdirectory.value and isAnyAttachmentSelected.value here makes this
        // invoke recompose when either changes, while the dialog flags and the selection map are
        // passed as holders the buttons can write to.
        QuoteAttachmentsActionButtons(
                unifiedAttachments,
                quoteId,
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
