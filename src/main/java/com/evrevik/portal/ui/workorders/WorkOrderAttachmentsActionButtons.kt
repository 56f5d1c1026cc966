/*
 * Renders the work order attachments screen's five action buttons in a full-width column, two per
 * row. Each entry is a Triple of label, border colour and a pair of drawable id and click handler.
 * The label also picks the button's enabled rule. Most handlers only set caller-owned state,
 * either the showUpload and showDelete flags or the shared selected map, so the caller does the
 * real work. Refresh goes to the view model.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.evrevik.portal.R
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.viewmodels.WorkOrderAttachmentsViewModel

// Action buttons for the work order attachments, laid out in rows of two.
@Composable
internal fun WorkOrderAttachmentsActionButtons(
    list: List<Triple<String, Int, Any>>,
    workOrderId: Int,
    subdirectory: String,
    selected: MutableMap<Int, Boolean>,
    showUpload: MutableState<Boolean>,
    deleteEnabled: Boolean,
    selectColor: Color,
    deleteColor: Color,
    onNewFolder: () -> Unit,
    showDelete: MutableState<Boolean>,
    model: WorkOrderAttachmentsViewModel
) {
    // Collecting here recomposes this composable when the view model's progress changes. The State
    // itself, not its current value, is handed to every label.
    val downloadProgress = model.downloadProgress.collectAsState()
    // True only when every entry in the list is checked, so the toggle reads "Deselect All" only
    // then and otherwise checks the remaining entries.
    val allSelected = list.isNotEmpty() && list.all { selected[it.second] == true }

    // List order fixes the layout: chunked pairs give Refresh|New Folder, Upload File|Select All,
    // then Delete alone. Labels are matched as strings below, so a rename must change both places.
    val actionButtons = listOf(
        Triple("Refresh", AppThemes.refresh, R.drawable.fal_rotate_right to {
            model.reloadAttachments(workOrderId.toString(), normalizeSubdirectory(subdirectory))
        }),
        Triple("New Folder", AppThemes.upload, R.drawable.fal_folder_plus to onNewFolder),
        Triple("Upload File", AppThemes.uploadFile, R.drawable.fal_upload to {
            showUpload.value = true
        }),
        Triple(if (allSelected) "Deselect All" else "Select All", selectColor, R.drawable.fal_check_double to {
            // With an empty list this handler does nothing, so selected keeps whatever it held.
            if (list.isNotEmpty()) {
                val newValue = !allSelected
                // Clearing first leaves exactly the listed ids afterwards, e.g. list ids 3 and 7
                // with selected {3:true, 9:true} is not all selected, so it becomes {3:true,
                // 7:true}.
                selected.clear()
                list.forEach { selected[it.second] = newValue }
            }
        }),
        Triple("Delete", deleteColor, R.drawable.fal_trash to {
            // This only sets the flag, and the deletion happens wherever showDelete is observed.
            showDelete.value = true
        }),
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        actionButtons.chunked(2).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The select toggle is enabled only while selected holds at least one key,
                // whatever its value.
                row.forEach { (label, color, content) ->
                    val enabled = when (label) {
                        "Select All", "Deselect All" -> selected.isNotEmpty()
                        "Delete" -> deleteEnabled
                        else -> true
                    }

                    // ActionButtonLabel's result is applied to the button's RowScope through this.
                    OutlinedButton(
                        onClick = content.second,
                        modifier = Modifier.weight(1f).height(40.dp),
                        enabled = enabled,
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = MaterialTheme.colorScheme.secondary
                        ),
                        border = BorderStroke(1.dp, color),
                        content = {
                            ActionButtonLabel(label, content, color, downloadProgress)(this)
                        }
                    )
                }
                // The last row holds only Delete, so a weighted spacer keeps it half width like
                // the others.
                if (row.size < 2) Spacer(Modifier.weight(1f))
            }
        }
    }
}
