/*
 * Shows a modal form for recording a payment, invoice or credit against a work order, and hands
 * the entered data to the caller as a PaymentsModel. Each primary parameter has alias parameters,
 * and the alias, when given, takes the place of the primary value at the top of the composable.
 * The form fields live in remembered state inside the dialog. Field errors are worked out only
 * when Add is pressed. Add only calls the submit callback, while the close icon, Cancel and dialog
 * dismissal all call onDismiss.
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.evrevik.portal.models.PaymentsModel
import com.evrevik.portal.utils.validateAmount
import com.evrevik.portal.utils.validateDate
import com.evrevik.portal.utils.validateRequiredField

/**
 * Only onDismiss is required. Every other input has a default, so a caller that passes no id shows
 * "WO# 0" and sends "0" as the work order reference.
 */
@Composable
fun PaidModalDialog(
    woRefID: Int = 0,
    parentID: String = "",
    amount: String = "",
    isSubmitting: Boolean = false,
    onSubmit: ((PaymentsModel) -> Unit)? = null,
    onDismiss: () -> Unit,
    // The screens pass the parameters above under these names too.
    woId: Int? = null,
    workOrderId: Int? = null,
    parentId: String? = null,
    clientId: String? = null,
    woTotal: String? = null,
    totalCost: String? = null,
    savingPayment: Boolean = false,
    isSaving: Boolean = false,
    onSave: ((PaymentsModel) -> Unit)? = null,
    onSaveClick: ((PaymentsModel) -> Unit)? = null,
) {
    // The first non-null value wins in the order woId, workOrderId, woRefID; for example woId =
    // null, workOrderId = 42 and woRefID = 7 give 42.
    @Suppress("NAME_SHADOWING")
    val woRefID = woId ?: workOrderId ?: woRefID
    // Same order of precedence as the id: parentId, then clientId, then parentID, which defaults
    // to an empty string.
    @Suppress("NAME_SHADOWING")
    val parentID = parentId ?: clientId ?: parentID
    // The dialog counts as working if any one of the three flags is true, so a caller can set
    // whichever name it uses.
    @Suppress("NAME_SHADOWING")
    val isSubmitting = isSubmitting || savingPayment || isSaving
    // When no callback is given, a no-op is used: Add still validates and shows errors, but a
    // valid form goes nowhere.
    @Suppress("NAME_SHADOWING")
    val onSubmit = onSubmit ?: onSave ?: onSaveClick ?: {}
    val onCancel = onDismiss
    // Starts as "Payment", so the type check passes unless the user switches to the "Choose..."
    // entry.
    var type by remember { mutableStateOf("Payment") }
    // The starting amount comes from woTotal, then totalCost, then amount. remember has no keys,
    // so if these change while the dialog stays shown, the field does not reset.
    var amount by remember { mutableStateOf(woTotal ?: totalCost ?: amount) }
    var description by remember { mutableStateOf("") }
    var paymentDate by remember { mutableStateOf("") }
    var checkNumber by remember { mutableStateOf("") }

    // Each error stays null until the first Add press. Editing a field does not clear its error;
    // only the next Add press updates it.
    var typeError by remember { mutableStateOf<String?>(null) }
    var amountError by remember { mutableStateOf<String?>(null) }
    var dateError by remember { mutableStateOf<String?>(null) }
    var descriptionError by remember { mutableStateOf<String?>(null) }

    // Each pair holds a stored value and its shown text. The first pair holds an empty string with
    // "Choose...", and the required-field check on type is meant to reject that entry.
    val typeOptions = listOf(
        "" to "Choose...",
        "Invoice" to "Invoice",
        "Payment" to "Payment",
        "Credit" to "Credit"
    )

    // A back press or a tap outside the dialog goes to the same onCancel as the Cancel button and
    // the close icon.
    Dialog(onDismissRequest = onCancel) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(6.dp),
            color = Color.White,
            shadowElevation = 12.dp
        ) {
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "New Payment for WO# $woRefID",
                        color = Color.Gray,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                    )
                    // A 32dp box keeps the close icon compact inside the 4dp vertical header
                    // padding.
                    IconButton(onClick = onCancel, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.Close, contentDescription = "Close")
                    }
                }
                HorizontalDivider(thickness = 1.dp, color = Color(0xFFE9ECEF))
                Column(modifier = Modifier.padding(16.dp)) {
                    FloatingLabeledDropDown(
                        value = type,
                        onValueChange = { type = it },
                        label = "Type",
                        options = typeOptions,
                        hasError = typeError != null,
                        errorMessage = typeError
                    )
                    Spacer(Modifier.height(12.dp))
                    FloatingLabeledTextField(
                        value = amount,
                        onValueChange = { amount = it },
                        label = "Amount",
                        placeholder = "Amount",
                        isError = amountError != null,
                        errorMessage = amountError,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    Spacer(Modifier.height(12.dp))
                    FloatingLabeledTextField(
                        value = description,
                        onValueChange = { description = it },
                        label = "Description",
                        placeholder = "Enter description",
                        isError = descriptionError != null,
                        errorMessage = descriptionError,
                        minLines = 5
                    )
                    Spacer(Modifier.height(12.dp))
                    FloatingLabeledDatePicker(
                        value = paymentDate,
                        onValueChange = { paymentDate = it },
                        label = "Payment Date",
                        isError = dateError != null,
                        errorMessage = dateError
                    )
                    Spacer(Modifier.height(12.dp))
                    // The check number has no validator and no error state. It is sent exactly as
                    // typed, so it may be empty.
                    FloatingLabeledTextField(
                        value = checkNumber,
                        onValueChange = { checkNumber = it },
                        label = "Check Number",
                        placeholder = "Check Number",
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    Spacer(Modifier.height(12.dp))

                    // This field shows `woRefID` without letting the user edit it. The empty
                    // `onValueChange` ignores input, and the same id is sent as a string in
                    // `woRefID`.
                    FloatingLabeledTextField(
                        value = woRefID.toString(),
                        onValueChange = { },
                        label = "WO Reference #",
                        placeholder = "WO Reference #",
                        readOnly = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                }
                HorizontalDivider(thickness = 1.dp, color = Color(0xFFE9ECEF))

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFF1F3F5))
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Button(
                        onClick = onCancel,
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.secondary
                        )
                    ) {
                        Text("Cancel")
                    }

                    Spacer(Modifier.width(12.dp))
                    // isWorking uses the merged flag from all three working parameters, so the
                    // caller decides when the button shows "Adding...".
                    PrimarySubmitButton(
                        onClick = onClick@{
                            // Parse amount
                            val parsedAmount = amount.toDoubleOrNull()
                            // On a parse failure, only amountError is set and the handler returns
                            // early. Errors for the other fields keep whatever values the previous
                            // Add press gave them.
                            if (parsedAmount == null) {
                                amountError = "Enter a valid amount"
                                return@onClick
                            }

                            // Run each field through its validator
                            val results = listOf(
                                "type" to validateRequiredField(type, "Select a payment type"),
                                "amount" to validateAmount(parsedAmount),
                                "date" to validateDate(paymentDate),
                                "description" to validateRequiredField(description, "Enter a description")
                            )

                            // Update per-field errors
                            typeError        = results.find { it.first == "type" }?.second?.errorMessage
                            // Each error is replaced by its validator's message, so a field that
                            // now passes has its earlier error set back to null.
                            amountError      = results.find { it.first == "amount" }?.second?.errorMessage
                            dateError        = results.find { it.first == "date" }?.second?.errorMessage
                            descriptionError = results.find { it.first == "description" }?.second?.errorMessage

                            // Only submit when all fields pass
                            if (results.all { it.second.isValid }) {
                                // paymentID is always 0 here, and woRefID is sent as a string. The
                                // dialog does not close itself, so the caller must dismiss it or
                                // keep it open, for example while isSubmitting is true.
                                onSubmit(
                                    PaymentsModel(
                                        paymentID     = 0,
                                        parentID      = parentID,
                                        type          = type,
                                        description   = description,
                                        woRefID       = woRefID.toString(),
                                        paymentDate   = paymentDate,
                                        amount        = parsedAmount,
                                        checkNumber   = checkNumber
                                    )
                                )
                            }
                        },
                        isWorking = isSubmitting,
                        label = "Add",
                        loadingLabel = "Adding..."
                    )
                }
            }
        }
    }
}
