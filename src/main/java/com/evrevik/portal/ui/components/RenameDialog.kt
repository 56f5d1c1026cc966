package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@Composable
fun RenameDialog(
    show: Boolean,
    oldName: String,
    onRename: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // These states sit outside the show check, so they persist while the dialog is hidden; unkeyed
    // remember seeds newName from oldName once, so a later oldName does not reset it.
    val newName = remember { mutableStateOf(oldName) }
    val showError = remember { mutableStateOf(false) }
    val isRunning = remember { mutableStateOf(false) }
    if (show) {
        // Back press or an outside tap calls onDismiss; the caller must set show to false to close
        // it.
        Dialog(onDismissRequest = onDismiss) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                shape = RoundedCornerShape(6.dp),
                color = Color.White,
                shadowElevation = 12.dp
            ) {
                renameDialogContent(oldName, onDismiss, newName, showError, onRename, isRunning)
            }
        }
    }
}
