/*
 * Shows a modal dialog for choosing a user's access level. The public composable merges two sets
 * of parameter names into one, and only when shown does it wrap the private content in a Dialog on
 * a white Surface. The content keeps no selection of its own: the dropdown shows
 * selectedAccessLevel and reports picks through onAccessLevelChange, so the caller owns that
 * state. Save calls onSave, while the dialog's dismiss request and DialogCancelButton both get
 * onDismiss.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import com.evrevik.portal.ui.shared.getAccessLevelOptions

@Composable
fun AccessLevelModalDialog(
    show: Boolean = false,
    title: String? = "Access Level",
    userName: String = "",
    accessLevel: String = "",
    selectedAccessLevel: String,
    onAccessLevelChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onSave: (() -> Unit)? = null,
    // The users screen names show visible, userName fullName, accessLevel currentAccessLevel
    // and onSave onConfirm.
    visible: Boolean = false,
    fullName: String? = null,
    currentAccessLevel: String? = null,
    onConfirm: (() -> Unit)? = null,
) {
    // Either flag opens the dialog, so show = false with visible = true still shows it.
    @Suppress("NAME_SHADOWING")
    val show = show || visible
    // Any non-null fullName wins, so even fullName = "" replaces userName.
    @Suppress("NAME_SHADOWING")
    val userName = fullName ?: userName
    // Any non-null currentAccessLevel wins over accessLevel, which decides the options offered.
    @Suppress("NAME_SHADOWING")
    val accessLevel = currentAccessLevel ?: accessLevel
    // onSave is preferred to onConfirm, and with neither given Save does nothing.
    @Suppress("NAME_SHADOWING")
    val onSave = onSave ?: onConfirm ?: {}
    // When false, nothing is composed, so the dialog leaves composition entirely.
    if (show) {
        Dialog(
            onDismissRequest = onDismiss
        ) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                shape = RoundedCornerShape(6.dp),
                color = Color.White,
                shadowElevation = 12.dp
            ) {
                // If the caller does not feed the new value back as selectedAccessLevel from
                // onAccessLevelChange, the dropdown keeps showing the old value.
                AccessLevelModalDialogContent(
                    title = title,
                    onDismiss = onDismiss,
                    userName = userName,
                    selectedAccessLevel = selectedAccessLevel,
                    onAccessLevelChange = onAccessLevelChange,
                    accessLevel = accessLevel,
                    onSave = onSave
                )
            }
        }
    }
}

// The levels offered are those accessLevel may give (getAccessLevelOptions).
@Composable
private fun AccessLevelModalDialogContent(
    title: String?,
    onDismiss: () -> Unit,
    userName: String,
    selectedAccessLevel: String,
    onAccessLevelChange: (String) -> Unit,
    accessLevel: String,
    onSave: () -> Unit
) {
    // A caller may pass title = null, which overrides the public default, so the default is
    // applied again here.
    ModalDialogFrame(
        title = title ?: "Access Level",
        onDismiss = onDismiss,
        body = {
            Text("Access level for $userName")
            Spacer(Modifier.height(12.dp))
            FloatingLabeledDropDown(
                value = selectedAccessLevel,
                onValueChange = onAccessLevelChange,
                label = "Access Level",
                options = getAccessLevelOptions(accessLevel),
                placeholder = "Choose..."
            )
        },
        footer = {
            DialogCancelButton(onDismiss)
            Button(onClick = onSave, shape = RoundedCornerShape(4.dp)) {
                // Save does not close the dialog, so onSave must clear show or visible to hide it.
                Text("Save")
            }
        }
    )
}
