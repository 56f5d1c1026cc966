/*
 * Renders a phone-entry form above a list of the phones already saved, inside the caller's column.
 * All form values and errors live in MutableState holders passed in by the caller, so this
 * composable only reads and writes them and never saves anything itself. The chosen phone type
 * decides which extra fields appear. Each listed phone has edit and delete buttons: edit copies
 * that phone into the form fields, and delete only records which phone was picked.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.evrevik.portal.models.PhonesModel
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PhoneRow

/**
 * Error states act as flags: a non-null message both marks its field as in error and supplies the
 * text shown under it.
 */
@Composable
internal fun ColumnScope.ContactPhonesSectionContent(
    phones: List<PhonesModel>,
    phoneNumber: MutableState<String>,
    phoneNumberError: MutableState<String?>,
    phoneName: MutableState<String>,
    extension: MutableState<String>,
    phoneNameError: MutableState<String?>,
    customName: MutableState<String>,
    editingPhone: MutableState<PhonesModel?>,
    phoneToDelete: MutableState<PhonesModel?>,
    phoneTypeOptions: List<Pair<String, String>>
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        FloatingLabeledTextField(
            label = "Phone Number",
            value = phoneNumber.value,
            onValueChange = { phoneNumber.value = it },
            placeholder = "Enter phone number",
            isError = phoneNumberError.value != null,
            errorMessage = phoneNumberError.value
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The comparison is exact and case-sensitive, so only the type value "Office" shows this
        // field. Switching to another type hides the field but keeps whatever is in
        // extension.value.
        if (phoneName.value == "Office") {
            FloatingLabeledTextField(
                label = "Extension",
                value = extension.value,
                onValueChange = { extension.value = it },
                placeholder = "Enter extension (optional)"
            )
            Spacer(modifier = Modifier.height(16.dp))
        }

        // Choosing an option writes phoneName, which recomposes this function and shows or hides
        // the Extension and Custom Name fields around the dropdown.
        FloatingLabeledDropDown(
            label = "Type",
            selectedValue = phoneName.value,
            onValueChange = { phoneName.value = it },
            options = phoneTypeOptions,
            isError = phoneNameError.value != null,
            errorMessage = phoneNameError.value
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Like the Office check above, leaving "Custom" hides this field without clearing
        // customName.value.
        if (phoneName.value == "Custom") {
            FloatingLabeledTextField(
                label = "Custom Name",
                value = customName.value,
                onValueChange = { customName.value = it },
                placeholder = "Custom Name"
            )
            Spacer(modifier = Modifier.height(16.dp))
        }

        // An empty list shows only gray text, and the input form above stays usable.
        if (phones.isEmpty()) {
            Text("No phone numbers found.", Modifier, Color.Gray)
        } else {
            phones.forEach { phone: PhonesModel ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Null workExtension and customName are loaded into the form as empty strings,
                    // because the text fields hold non-null values. A phone with no extension
                    // therefore opens with a blank Extension field.
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        // Load the selected phone into the form fields for editing
                        IconButton(onClick = {
                            editingPhone.value = phone
                            phoneNumber.value = phone.phoneNumber
                            extension.value = phone.workExtension ?: ""
                            phoneName.value = phone.phoneName
                            customName.value = phone.customName ?: ""
                        }, modifier = Modifier.size(32.dp)) {
                            Icon(Icons.Default.Edit, contentDescription = "Edit")
                        }
                        // Deletion is only staged here: the row stays until the caller passes a
                        // phones list without it.
                        IconButton(onClick = { phoneToDelete.value = phone }, modifier = Modifier.size(32.dp)) {
                            Icon(Icons.Default.Delete, contentDescription = "Delete")
                        }
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    // With weight(1f), PhoneRow takes the width left after the two 32dp buttons
                    // and the 8dp spacer, which is 72dp in total.
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        PhoneRow(phone = phone)
                    }
                }
            }
        }
    }
}
