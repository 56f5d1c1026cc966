package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.evrevik.portal.ui.shared.getAttachmentsOptions

/**
 * Picks the security level of a file or folder among the levels the user's accessLevel may give
 * (getAttachmentsOptions). Stateless: the caller holds selectedLevel and feeds each change back;
 * Update runs onUpdate, and the caller closes the dialog. The screens show it with showDialog or
 * isVisible, name accessLevel currentName or category, selectedLevel selectedAccess, the change
 * onRenameChange or onLevelChange, onCancel onDismiss and onUpdate onConfirm.
 */
@Composable
fun SecurityDialog(
    show: Boolean = false,
    accessLevel: String = "",
    selectedLevel: String = "",
    onSecurityChange: ((String) -> Unit)? = null,
    onCancel: (() -> Unit)? = null,
    onUpdate: (() -> Unit)? = null,
    showDialog: Boolean = false,
    isVisible: Boolean = false,
    currentName: String? = null,
    category: String? = null,
    selectedAccess: String? = null,
    onRenameChange: ((String) -> Unit)? = null,
    onLevelChange: ((String) -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    onConfirm: (() -> Unit)? = null,
) {
    if (!(show || showDialog || isVisible)) return
    val levels = getAttachmentsOptions(currentName ?: category ?: accessLevel)
    val level = selectedAccess ?: selectedLevel
    val onChange = onSecurityChange ?: onRenameChange ?: onLevelChange ?: {}
    val onClose = onCancel ?: onDismiss ?: {}
    val onSave = onUpdate ?: onConfirm ?: {}

    Dialog(onDismissRequest = onClose) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(6.dp),
            color = Color.White,
            shadowElevation = 12.dp
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text("Security")
                FloatingLabeledDropDown(
                    value = level,
                    onValueChange = onChange,
                    label = "Security Level",
                    options = levels.map { it to it }
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    TextButton(onClick = onClose) {
                        Text("Cancel")
                    }
                    Button(onClick = onSave) {
                        Text("Update")
                    }
                }
            }
        }
    }
}
