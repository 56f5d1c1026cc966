package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * Moves messages to another folder, chosen among folders (getMoveFolderOptions). Stateless: the
 * caller holds targetFolder and feeds each change back; Move stays disabled until a folder is
 * chosen. The screens show it with open or show, and name targetFolder selectedFolder, folders
 * options and onTargetFolderChange onSelectFolder.
 */
@Composable
fun MoveMessageDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    open: Boolean = false,
    show: Boolean = false,
    targetFolder: String? = null,
    selectedFolder: String? = null,
    folders: List<String>? = null,
    options: List<String>? = null,
    onTargetFolderChange: ((String) -> Unit)? = null,
    onSelectFolder: ((String) -> Unit)? = null,
) {
    if (!(open || show)) return
    val target = targetFolder ?: selectedFolder ?: ""
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(6.dp),
            color = Color.White,
            shadowElevation = 12.dp
        ) {
            ModalDialogFrame(
                title = "Move Messages",
                onDismiss = onDismiss,
                body = {
                    FloatingLabeledDropDown(
                        value = target,
                        onValueChange = onTargetFolderChange ?: onSelectFolder ?: {},
                        label = "Folder",
                        options = (folders ?: options ?: emptyList()).map { it to it },
                        placeholder = "Choose..."
                    )
                },
                footer = {
                    DialogCancelButton(onDismiss)
                    Button(onClick = onConfirm, enabled = target.isNotBlank(), shape = RoundedCornerShape(4.dp)) {
                        Text("Move")
                    }
                }
            )
        }
    }
}
