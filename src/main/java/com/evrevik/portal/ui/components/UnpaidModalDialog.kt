package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * Marks a paid work order unpaid again. The box chooses whether its payments are deleted too;
 * Confirm reports the work order and that choice through onMark, and the caller closes the dialog.
 * The screens name the work order woId or workOrderId, the saving flag savingPayment or isSaving,
 * and onMark onConfirm.
 */
@Composable
fun UnpaidModalDialog(
    onDismiss: () -> Unit,
    woId: Int = 0,
    workOrderId: Int? = null,
    savingPayment: Boolean = false,
    isSaving: Boolean = false,
    onMark: ((Int, Boolean) -> Unit)? = null,
    onConfirm: ((Int, Boolean) -> Unit)? = null,
) {
    val id = workOrderId ?: woId
    val mark = onMark ?: onConfirm ?: { _, _ -> }
    var deletePayments by remember { mutableStateOf(false) }

    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(6.dp),
            color = Color.White,
            shadowElevation = 12.dp
        ) {
            ModalDialogFrame(
                title = "Mark WO# $id Unpaid",
                onDismiss = onDismiss,
                body = {
                    Text("Are you sure you want to mark WO# $id as unpaid?")
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = deletePayments, onCheckedChange = { deletePayments = it })
                        Text("Delete its payments")
                    }
                },
                footer = {
                    DialogCancelButton(onDismiss)
                    PrimarySubmitButton(
                        onClick = { mark(id, deletePayments) },
                        isRunning = savingPayment || isSaving,
                        buttonText = "Mark Unpaid",
                        isRunningText = "Saving..."
                    )
                }
            )
        }
    }
}
