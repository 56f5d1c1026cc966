/*
 * Renders a phone entry form followed by the contact's saved phones, all inside the caller's
 * column. Every input reads from and writes to MutableState holders passed in by the caller, so
 * the caller owns validation, saving and deleting. Typing or picking a type updates those holders,
 * and Compose recomposes the form from them. The type value decides which optional fields appear.
 * Each listed phone's edit button loads that phone into the form, and its delete button only flags
 * it.
 */
package com.evrevik.portal.ui.contacts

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
import androidx.compose.material3.MaterialTheme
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

import kotlin.Pair

/**
 * Keeps no state of its own. The caller must keep the same MutableState instances it later reads
 * on save or delete. phones is a plain list, so the rows change only when a new instance of this
 * class receives a new list.
 */
class ContactPhonesSectionColumnContent(
    private val phoneTypeOptions: List<Pair<String, String>>,
    private val phones: List<PhonesModel>,
    private val phoneNumber: MutableState<String>,
    private val phoneNumberError: MutableState<String?>,
    private val phoneName: MutableState<String>,
    private val extension: MutableState<String>,
    private val phoneNameError: MutableState<String?>,
    private val customName: MutableState<String>,
    private val editingPhone: MutableState<PhonesModel?>,
    private val phoneToDelete: MutableState<PhonesModel?>,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The error is keyed on nullness: a null phoneNumberError shows a normal field, and
            // any non-null string, even an empty one, puts it in the error state.
            FloatingLabeledTextField(
                label = "Phone Number",
                value = phoneNumber.value,
                onValueChange = { phoneNumber.value = it },
                placeholder = "Enter phone number",
                isError = phoneNumberError.value != null,
                errorMessage = phoneNumberError.value
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The match is exact and case-sensitive. Switching the type away from "Office" hides
            // this field, but extension keeps whatever text it already held.
            if (phoneName.value == "Office") {
                FloatingLabeledTextField(
                    label = "Extension",
                    value = extension.value,
                    onValueChange = { extension.value = it },
                    placeholder = "Enter extension (optional)"
                )
                Spacer(modifier = Modifier.height(16.dp))
            }
            // onSelect stores whatever string the dropdown hands back, and that string is what the
            // "Office" and "Custom" checks compare against. phoneNameError follows the same
            // null-means-valid rule as the number field.
            FloatingLabeledDropDown(
                label = "Type",
                value = phoneName.value,
                onSelect = { phoneName.value = it },
                options = phoneTypeOptions,
                isError = phoneNameError.value != null,
                errorMessage = phoneNameError.value
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Like the extension field, customName survives switching to another type; it is only
            // hidden, not cleared.
            if (phoneName.value == "Custom") {
                FloatingLabeledTextField(
                    label = "Custom Name",
                    value = customName.value,
                    onValueChange = { customName.value = it },
                    placeholder = "Custom Name"
                )
                Spacer(modifier = Modifier.height(16.dp))
            }
            // An empty list shows the gray placeholder instead of rows. The form above stays
            // usable either way.
            if (phones.isEmpty()) {
                Text(
                    text = "No phone numbers found.",
                    color = Color.Gray
                )
            } else {
                phones.forEach { phone ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Row(
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Loads this phone into the shared form holders and marks it in
                            // editingPhone, leaving any existing error messages untouched. Null
                            // optional fields become empty strings. For example, a phone with
                            // phoneName "Office" and a null workExtension reveals an empty
                            // Extension field.
                            IconButton(
                                onClick = {
                                    editingPhone.value = phone
                                    phoneNumber.value = phone.phoneNumber
                                    extension.value = phone.workExtension ?: ""
                                    phoneName.value = phone.phoneName
                                    customName.value = phone.customName ?: ""
                                },
                                modifier = Modifier.size(32.dp),
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Edit,
                                    contentDescription = "Edit Phone",
                                    tint = MaterialTheme.colorScheme.primary,
                                    modifier = Modifier.size(20.dp)
                                )
                            }
                            // Only records which phone is pending deletion. Nothing is removed
                            // here, so the row stays until the caller supplies a list without it.
                            IconButton(
                                onClick = {
                                    phoneToDelete.value = phone
                                },
                                modifier = Modifier.size(32.dp),
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Delete,
                                    contentDescription = "Delete Phone",
                                    tint = MaterialTheme.colorScheme.error,
                                    modifier = Modifier.size(20.dp)
                                )
                            }
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                        // weight(1f) gives PhoneRow the width left after the two 32dp buttons and
                        // the 8dp spacer, so a long entry cannot push the buttons out of the row.
                        Box(modifier = Modifier.weight(1f)) {
                            PhoneRow(phone)
                        }
                    }
                }
            }
        }
    }
}
