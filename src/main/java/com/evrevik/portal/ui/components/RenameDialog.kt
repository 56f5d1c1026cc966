package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * The screens show the dialog with showDialog or isVisible, name oldName currentName, onRename
 * onConfirm and onDismiss onCancel.
 */
@Composable
fun RenameDialog(
    show: Boolean = false,
    oldName: String = "",
    onRename: ((String) -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    showDialog: Boolean = false,
    isVisible: Boolean = false,
    currentName: String? = null,
    onConfirm: ((String) -> Unit)? = null,
    onCancel: (() -> Unit)? = null,
) {
    @Suppress("NAME_SHADOWING")
    val show = show || showDialog || isVisible
    @Suppress("NAME_SHADOWING")
    val oldName = currentName ?: oldName
    @Suppress("NAME_SHADOWING")
    val onRename = onRename ?: onConfirm ?: {}
    @Suppress("NAME_SHADOWING")
    val onDismiss = onDismiss ?: onCancel ?: {}
    // These states sit outside the show check, so they persist while the dialog is hidden; newName
    // is keyed on show and oldName, so it is seeded from oldName each time the dialog opens.
    val newName = remember(show, oldName) { mutableStateOf(oldName) }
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

// The new name is required: an empty or blank one shows the error and is not sent. Rename is
// disabled once pressed, until the caller closes the dialog, which clears the flag.
@Composable
private fun renameDialogContent(
    oldName: String,
    onDismiss: () -> Unit,
    newName: MutableState<String>,
    showError: MutableState<Boolean>,
    onRename: (String) -> Unit,
    isRunning: MutableState<Boolean>
) {
    DisposableEffect(Unit) { onDispose { isRunning.value = false } }
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Rename $oldName")
        FloatingLabeledTextField(
            value = newName.value,
            onValueChange = {
                newName.value = it
                showError.value = false
            },
            label = "New name",
            isError = showError.value,
            supportingText = "Name is required"
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
            PrimarySubmitButton(
                onClick = {
                    if (newName.value.isBlank()) {
                        showError.value = true
                    } else {
                        isRunning.value = true
                        onRename(newName.value.trim())
                    }
                },
                isRunning = isRunning.value,
                buttonText = "Rename",
                isRunningText = "Renaming..."
            )
        }
    }
}
