/*
 * Shows a modal where the user picks a new status and date for a work order or quote. The picks
 * are held in remembered local state and are handed to the caller only when Save is pressed.
 * Callers pass values under several alias parameter names, so the function first reduces each
 * alias group to one value by taking the first non-null one. The resolved kind then decides which
 * status list and title prefix are used. Save reports the status, then the date, then saves, while
 * the outside tap, the close icon and Cancel all go straight to onDismiss.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.evrevik.portal.ui.shared.getQuoteStatusOptions
import com.evrevik.portal.ui.shared.getWorkOrderStatusOptions

/**
 * Dialog for changing the status and date of one work order or quote. Edits stay local until Save,
 * and every close path calls onDismiss, which drops them.
 *
 * The screens name the record recordID or id, its kind (source) pageType, recordType,
 * recordNameLabel or category, the status status, selectedStatus or currentStatus, the date
 * selectedDate, currentDate, statusDate or date, and use onChangeStatus, onChangeDate and
 * onConfirm for onStatusChange, onDateChange and onSave.
 */
@Composable
fun StatusModalDialog(
    recordID: Int = 0,
    source: String = "",
    currentStatus: String = "",
    date: String = "",
    accessLevel: String = "",
    onStatusChange: ((String) -> Unit)? = null,
    onDateChange: ((String) -> Unit)? = null,
    onSave: (() -> Unit)? = null,
    onDismiss: () -> Unit,
    id: Int? = null,
    pageType: String? = null,
    recordType: String? = null,
    recordNameLabel: String? = null,
    category: String? = null,
    status: String? = null,
    selectedStatus: String? = null,
    selectedDate: String? = null,
    currentDate: String? = null,
    statusDate: String? = null,
    userAccessLevel: String? = null,
    onChangeStatus: ((String) -> Unit)? = null,
    onChangeDate: ((String) -> Unit)? = null,
    onConfirm: (() -> Unit)? = null,
) {
    // An id that is not null wins over recordID, so id=null with recordID=42 gives 42, and if
    // neither is passed the title shows 0.
    val parentID = id ?: recordID
    @Suppress("NAME_SHADOWING")
    val source = pageType ?: recordType ?: recordNameLabel ?: category ?: source
    @Suppress("NAME_SHADOWING")
    val currentStatus = status ?: selectedStatus ?: currentStatus
    @Suppress("NAME_SHADOWING")
    val date = selectedDate ?: currentDate ?: statusDate ?: date
    @Suppress("NAME_SHADOWING")
    val accessLevel = userAccessLevel ?: accessLevel
    @Suppress("NAME_SHADOWING")
    val onStatusChange = onStatusChange ?: onChangeStatus ?: {}
    @Suppress("NAME_SHADOWING")
    val onDateChange = onDateChange ?: onChangeDate ?: {}
    @Suppress("NAME_SHADOWING")
    val onSave = onSave ?: onConfirm ?: {}
    val onCancel = onDismiss

    // Only the exact, case-sensitive "WorkOrder" picks the work-order list, so any other kind,
    // including empty, gets the quote list. Both lists start with an empty key labelled
    // "Choose...", which the blank check below treats as no status chosen.
    val statusOptions = if (source == "WorkOrder") {
        listOf("" to "Choose...") + getWorkOrderStatusOptions(accessLevel)
    } else {
        listOf("" to "Choose...") + getQuoteStatusOptions()
    }

    // The prefix uses the same "WorkOrder" test as the option list, so the title and the options
    // always agree.
    val titlePrefix = if (source == "WorkOrder") "WO" else "Quote"

    // True while the save callbacks are running
    var isRunning by remember { mutableStateOf(false) }

    // Local editable copies
    var currentStatusLocal by remember { mutableStateOf(currentStatus) }
    // remember has no keys, so status and date are copied in once while the dialog stays in the
    // composition. A later change to the incoming values does not overwrite the user's edits.
    var dateLocal by remember { mutableStateOf(date) }

    // A back press or an outside tap dismisses through onCancel, so unsaved local edits never
    // reach the caller.
    Dialog(onDismissRequest = onCancel) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(6.dp),
            color = Color.White,
            shadowElevation = 12.dp
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
            ) {
                // Header
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // For example, a work order with parentID 42 is titled "Change Status for WO#
                    // 42".
                    Text(
                        text = "Change Status for $titlePrefix# $parentID",
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.Bold
                        ),
                        color = Color.Gray
                    )
                    IconButton(onClick = onCancel, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Filled.Close, contentDescription = "Close")
                    }
                }

                HorizontalDivider(thickness = 1.dp, color = Color(0xFFE9ECEF))

                // Content
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Status DropDown
                    FloatingLabeledDropDown(
                        value = currentStatusLocal,
                        onValueChange = { currentStatusLocal = it },
                        label = "Status",
                        options = statusOptions,
                        isError = currentStatusLocal.isBlank(),
                        errorMessage = if (currentStatusLocal.isBlank()) "Status is required" else null
                    )

                    Spacer(Modifier.height(16.dp))

                    // Date Picker
                    FloatingLabeledDatePicker(
                        value = dateLocal,
                        onValueChange = { dateLocal = it },
                        label = "Date"
                    )
                }

                HorizontalDivider(thickness = 1.dp, color = Color(0xFFE9ECEF))

                // Footer
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFF1F3F5))
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End
                ) {
                    // Cancel calls onDismiss directly and never invokes the status, date or save
                    // callbacks.
                    Button(
                        onClick = onCancel,
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary),
                        shape = RoundedCornerShape(4.dp)
                    ) {
                        Text("Cancel", color = Color.White)
                    }
                    Spacer(Modifier.width(12.dp))
                    // A blank status stops the submit here, and no callback runs, which matches
                    // the required-field error shown on the dropdown. Otherwise the status and
                    // date callbacks run before onSave, so any state the caller updates from them
                    // is already set when the save happens.
                    PrimarySubmitButton(
                        onSubmit = {
                            if (currentStatusLocal.isBlank()) return@PrimarySubmitButton
                            isRunning = true
                            onStatusChange(currentStatusLocal)
                            onDateChange(dateLocal)
                            onSave()
                            isRunning = false
                        },
                        isSubmitting = isRunning,
                        submitText = "Save",
                        submittingText = "Saving..."
                    )
                }
            }
        }
    }
}
