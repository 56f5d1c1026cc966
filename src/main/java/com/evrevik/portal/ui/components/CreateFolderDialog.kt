/*
 * Shows a modal dialog for naming a new folder and, optionally, setting its security level, with
 * Cancel and Create buttons. The caller owns all state: the fields show the values passed in and
 * report edits through callbacks, so the text changes only when the caller updates those values
 * and recomposes. Two sets of parameter names are merged into local values before anything is
 * drawn.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@Composable
fun CreateFolderDialog(
    show: Boolean = false,
    folderName: String,
    onFolderNameChange: (String) -> Unit,
    securityLevel: String = "All",
    onSecurityChange: ((String) -> Unit)? = null,
    onDismiss: () -> Unit,
    onCreate: (() -> Unit)? = null,
    // The screens pass the parameters above under these names too.
    showDialog: Boolean = false,
    folderAccess: String? = null,
    security: String? = null,
    onAccessChange: ((String) -> Unit)? = null,
    onConfirm: (() -> Unit)? = null,
) {
    // The dialog is visible if either flag is true, so with both left at their default of false
    // nothing is drawn.
    @Suppress("NAME_SHADOWING")
    val show = show || showDialog
    // folderAccess wins, then security, then securityLevel. For example, security = "Admin" with
    // folderAccess null shows "Admin", and with neither given the field shows "All".
    @Suppress("NAME_SHADOWING")
    val securityLevel = folderAccess ?: security ?: securityLevel
    @Suppress("NAME_SHADOWING")
    val onSecurityChange = onSecurityChange ?: onAccessChange
    // With neither create callback supplied, Create does nothing. Even with one, the dialog stays
    // open until the caller turns its show flag off.
    @Suppress("NAME_SHADOWING")
    val onCreate = onCreate ?: onConfirm ?: {}
    // Returning early means a hidden dialog leaves nothing in the composition.
    if (!show) return

    // The Dialog calls onDismiss on a back press or an outside tap, and Cancel below calls the
    // same callback.
    Dialog(onDismissRequest = onDismiss) {
        val shape = RoundedCornerShape(6.dp)
        Surface(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = shape,
            color = Color.White,
            shadowElevation = 12.dp
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text("Create Folder")
                OutlinedTextField(
                    value = folderName,
                    onValueChange = onFolderNameChange,
                    label = { Text("Folder name") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // The security level is only editable when a change handler is supplied
                if (onSecurityChange != null) {
                    OutlinedTextField(
                        value = securityLevel,
                        onValueChange = onSecurityChange,
                        label = { Text("Security level") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    TextButton(onClick = onDismiss) {
                        Text("Cancel")
                    }
                    Button(onClick = onCreate) {
                        Text("Create")
                    }
                }
            }
        }
    }
}
