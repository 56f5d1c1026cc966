/*
 * Draws a phone entry form and the list of saved phones, with every value read from and written to
 * MutableState holders the caller passes in, so the class keeps no state of its own. The chosen
 * type in phoneNameState decides which optional fields appear: "Office" adds an extension field,
 * "Custom" adds a custom-name field. Tapping edit copies a listed phone into the form states and
 * records it in editingPhoneState. Tapping delete only records the phone in phoneToDeleteState, so
 * whatever follows is left to code that reads that state. Error messages are read from states that
 * this class never writes.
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

import kotlin.Pair

/**
 * Card content of the contact phones section: the phone form fields and the list of phones.
 *
 * @see ContactPhonesSection
 */
internal class ContactPhonesSectionContent(
    private val phoneTypeOptions: List<Pair<String, String>>,
    private val phones: List<PhonesModel>,
    private val phoneNumberState: MutableState<String>,
    private val phoneNumberErrorState: MutableState<String?>,
    private val phoneNameState: MutableState<String>,
    private val extensionState: MutableState<String>,
    private val phoneNameErrorState: MutableState<String?>,
    private val customNameState: MutableState<String>,
    private val editingPhoneState: MutableState<PhonesModel>,
    private val phoneToDeleteState: MutableState<PhonesModel>
) {
    /**
     * Calling the instance like a function draws the content, and because every value is read from
     * a MutableState during composition, Compose redraws it whenever one of those states changes.
     */
    @Composable
    operator fun invoke(
        cardScope: ColumnScope
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The field is marked as an error exactly when phoneNumberErrorState holds a non-null
            // message, and that same message is shown, so setting the state to null clears both.
            FloatingLabeledTextField(
                value = phoneNumberState.value,
                onValueChange = { phoneNumberState.value = it },
                label = "Phone Number",
                placeholder = "Enter phone number",
                isError = phoneNumberErrorState.value != null,
                errorMessage = phoneNumberErrorState.value
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The comparison is exact and case-sensitive. Switching to another type hides the
            // extension field but leaves extensionState holding whatever was typed.
            if (phoneNameState.value == "Office") {
                FloatingLabeledTextField(
                    value = extensionState.value,
                    onValueChange = { extensionState.value = it },
                    label = "Extension",
                    placeholder = "Enter extension (optional)",
                )
                Spacer(modifier = Modifier.height(16.dp))
            }
            // Picking an option writes it into phoneNameState, and on the next redraw that value
            // decides whether the extension field above and the custom-name field below are shown.
            FloatingLabeledDropDown(
                value = phoneNameState.value,
                label = "Type",
                options = phoneTypeOptions,
                onValueChange = { phoneNameState.value = it },
                isError = phoneNameErrorState.value != null,
                errorMessage = phoneNameErrorState.value
            )
            Spacer(modifier = Modifier.height(16.dp))
            // This works like the extension field: it is shown only while the type equals
            // "Custom", and customNameState keeps its text after the field is hidden.
            if (phoneNameState.value == "Custom") {
                FloatingLabeledTextField(
                    value = customNameState.value,
                    onValueChange = {
                        customNameState.value = it
                    },
                    label = "Custom Name",
                    placeholder = "Custom Name"
                )
                Spacer(modifier = Modifier.height(16.dp))
            }

            // An empty list shows a grey notice in place of the rows, and the form above is drawn
            // either way.
            if (phones.isEmpty()) {
                Text("No phone numbers found.", color = Color.Gray)
            } else {
                // One row is drawn per phone, in list order. Each click lambda captures its own
                // phone, so a tap acts on that element even when two entries are equal.
                phones.forEach { phone ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The inner row keeps the two 32 dp buttons side by side at the start of
                        // the line.
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Edit button: loads the phone into the form fields
                            IconButton(
                                onClick = {
                                    editingPhoneState.value = phone
                                    phoneNumberState.value = phone.phoneNumber
                                    extensionState.value = phone.workExtension ?: ""
                                    phoneNameState.value = phone.phoneName
                                    customNameState.value = phone.customName ?: ""
                                },
                                modifier = Modifier.size(32.dp)
                            ) {
                                // The onClick above sets editingPhoneState before filling the
                                // fields, and it turns a null extension or custom name into an
                                // empty string because the text field states hold non-null
                                // Strings.
                                Icon(
                                    Icons.Default.Edit,
                                    contentDescription = "Edit phone",
                                    tint = Color.Black
                                )
                            }
                            // Delete button
                            IconButton(
                                onClick = {
                                    phoneToDeleteState.value = phone
                                },
                                modifier = Modifier.size(32.dp)
                            ) {
                                // Tapping delete leaves the shown list unchanged, since rows come
                                // only from the phones list passed to the constructor.
                                Icon(
                                    Icons.Default.Delete,
                                    contentDescription = "Delete phone",
                                    tint = Color.Red
                                )
                            }
                        }

                        Spacer(Modifier.width(8.dp))

                        // A weight of 1f gives this box all the width left after the buttons and
                        // the 8 dp spacer, so long phone details stay inside the row.
                        Box(
                            contentAlignment = Alignment.TopStart,
                            modifier = Modifier.weight(1f)
                        ) {
                            // PhoneRow receives the whole model and draws the phone's details.
                            PhoneRow(phone)
                        }
                    }
                }
            }
        }
    }
}
