/*
 * Renders a phone entry form above the contact's saved phones, reading and writing MutableState
 * holders passed in by the caller and holding no state of its own. The number field, the type
 * dropdown and the extension and custom-name fields write typed text straight into their states,
 * while the error states are only read here to show messages. Each saved phone gets edit and
 * delete buttons. Edit copies that phone's values into the same form states and marks it in
 * editingPhone. Delete only records it in phoneToDelete, leaving any confirmation or removal to
 * code that watches that state.
 */
package com.evrevik.portal.ui.phones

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
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.evrevik.portal.models.PhonesModel
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PhoneRow

internal class ContactPhonesSectionContent(
    private val phoneTypeOptions: List<Pair<String, String>>,
    private val phones: List<PhonesModel>,
    private val phoneNumber: MutableState<String>,
    private val phoneNumberError: MutableState<String?>,
    private val phoneName: MutableState<String>,
    private val extension: MutableState<String>,
    private val phoneNameError: MutableState<String?>,
    private val customName: MutableState<String>,
    private val editingPhone: MutableState<PhonesModel?>,
    private val phoneToDelete: MutableState<PhonesModel?>
) {
    /**
     * Calling an instance like a function draws the section, and every value shown comes from the
     * constructor's states, so a write to any of them, here or elsewhere, changes what appears on
     * the next recomposition.
     */
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) {
        Column {
            val phoneNum by phoneNumber
            val phoneNumErr by phoneNumberError
            // The error shows whenever phoneNumberError is non-null, and typing here never clears
            // it, so whoever set the message must also reset it.
            FloatingLabeledTextField(
                label = "Phone Number",
                value = phoneNum,
                onValueChange = { phoneNumber.value = it },
                placeholder = "Enter phone number",
                isError = phoneNumErr != null,
                errorMessage = phoneNumErr
            )
            Spacer(
                Modifier.height(
                    16.dp
                )
            )

            val currentName by phoneName
            // The match is exact and case-sensitive, so only the type "Office" shows this field,
            // and switching to another type hides it but keeps the text in extension.
            if (currentName == "Office") {
                val ext by extension
                FloatingLabeledTextField(
                    label = "Extension",
                    value = ext,
                    onValueChange = { extension.value = it },
                    placeholder = "Enter extension (optional)"
                )
                Spacer(
                    Modifier.height(
                        16.dp
                    )
                )
            }

            val phoneNameVal by phoneName
            val phoneNameErr by phoneNameError
            // Picking a type writes phoneName, which on the next recomposition shows or hides the
            // Extension field above and the Custom Name field below.
            FloatingLabeledDropDown(
                label = "Type",
                value = phoneNameVal,
                onValueChange = { phoneName.value = it },
                options = phoneTypeOptions,
                isError = phoneNameErr != null,
                errorMessage = phoneNameErr
            )
            Spacer(
                Modifier.height(
                    16.dp
                )
            )

            // This reads the same phoneName state directly instead of through a delegate, and as
            // with Office, hiding the field leaves customName unchanged.
            if (phoneName.value == "Custom") {
                val cn by customName
                FloatingLabeledTextField(
                    label = "Custom Name",
                    value = cn,
                    onValueChange = { customName.value = it },
                    placeholder = "Custom Name"
                )
                Spacer(
                    Modifier.height(
                        16.dp
                    )
                )
            }

            // An empty list shows a gray message in place of the rows, while the form above is
            // always shown.
            if (phones.isEmpty()) {
                Text("No phone numbers found.", color = Color.Gray)
            } else {
                for (phone in phones) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(verticalAlignment = Alignment.Top) {
                            // Both optional fields are always written, so stale input is cleared.
                            // For example, a phone with a null workExtension and a null customName
                            // sets both states to "", wiping any text left from editing an earlier
                            // phone.
                            IconButton(
                                onClick = {
                                    // Load the selected phone into the form for editing
                                    editingPhone.value = phone
                                    phoneNumber.value = phone.phoneNumber
                                    extension.value = phone.workExtension ?: ""
                                    phoneName.value = phone.phoneName
                                    customName.value = phone.customName ?: ""
                                },
                                modifier = Modifier.size(32.dp)
                            ) {
                                Icon(
                                    Icons.Default.Edit,
                                    contentDescription = "Edit",
                                    tint = Color.Gray,
                                    modifier = Modifier.size(
                                        20.dp
                                    )
                                )
                            }
                            // Nothing is removed here. The phone is only stored for a later step
                            // to act on.
                            IconButton(
                                onClick = {
                                    phoneToDelete.value = phone
                                },
                                modifier = Modifier.size(32.dp)
                            ) {
                                Icon(
                                    Icons.Default.Delete,
                                    contentDescription = "Delete",
                                    tint = Color.Gray,
                                    modifier = Modifier.size(
                                        20.dp
                                    )
                                )
                            }
                        }
                        Spacer(
                            Modifier.width(
                                8.dp
                            )
                        )
                        // Weight 1 gives PhoneRow all the width left after the two 32.dp buttons
                        // and the 8.dp spacer, 72.dp fixed in total.
                        Box(modifier = Modifier.weight(1f)) {
                            PhoneRow(phone)
                        }
                    }
                }
            }
        }
    }
}
