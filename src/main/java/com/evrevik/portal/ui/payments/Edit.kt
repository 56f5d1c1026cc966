/*
 * Compose screen for editing an existing payment. EditPayment starts a load by ID, then shows a
 * spinner, an error message or the form, depending on the view model's loading flag and current
 * payment. The form reads its fields from paymentUiState and pushes each edit straight back
 * through the view model's update methods. The amount is the exception: it keeps its own text
 * state, and the view model's amount changes only when that text parses as a number. Saving
 * validates four fields, shows an error under each field that fails, and only when all pass sends
 * a PaymentsModel to the view model, reporting the outcome as a toast.
 */
package com.evrevik.portal.ui.payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.PaymentsModel
import com.evrevik.portal.ui.components.FloatingLabeledDatePicker
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.utils.validateDate
import com.evrevik.portal.utils.validateDoubleText
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.PaymentsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

@Composable
fun EditPayment(
    paymentID: String,
    viewModel: PaymentsViewModel
) {
    // This only decides whether a payment was found; the form itself reads paymentUiState, so both
    // must be filled by getPayment.
    val payment = viewModel.currentPayment.value
    val loading by viewModel.loading.collectAsState()

    // Load payment for editing
    LaunchedEffect(paymentID) {
        // Keyed on paymentID, so the load runs once per ID rather than on every recomposition.
        viewModel.getPayment(paymentID.toInt())
    }

    when {
        // Comparing with true means any value other than true falls through to the other branches.
        loading == true -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
        // Reached only once loading has ended and no current payment is set.
        payment == null -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Payment not found or failed to load",
                    color = Color.Red
                )
            }
        }
        else -> {
            EditPaymentContent(viewModel)
        }
    }
}

@Composable
private fun EditPaymentContent(viewModel: PaymentsViewModel) {
    // Resolved from the nearest ViewModelStoreOwner, so this screen shares the toast state of that
    // owner.
    val toastVM: ToastViewModel = viewModel()
    val scrollState = rememberScrollState()
    val payment = viewModel.paymentUiState.value
    var saving by remember { mutableStateOf(false) }
    // Seeded once with the absolute value of the stored amount, so a stored -125.5 shows as a
    // positive number; remember has no key, so a payment that changes later does not re-seed this
    // text.
    var amountText by remember { 
        mutableStateOf(PublicFunctions.formatDecimal(kotlin.math.abs(payment.amount)).toString())
    }
    var typeError by remember { mutableStateOf<String?>(null) }
    var amountError by remember { mutableStateOf<String?>(null) }
    var dateError by remember { mutableStateOf<String?>(null) }
    var descriptionError by remember { mutableStateOf<String?>(null) }
    // The empty key is the placeholder; if the user never picks a type, the save-time type check
    // sees this empty value.
    val typeOptions = listOf(
        "" to "Choose...",
        "Invoice" to "Invoice",
        "Payment" to "Payment",
        "Credit" to "Credit"
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        StandardCard(
            headerContent = {
                Text("Edit Payment", style = MaterialTheme.typography.titleSmall)
            },
            mainContent = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    FloatingLabeledDropDown(
                        value = payment.type,
                        onValueChange = { viewModel.updateType(it) },
                        label = "Type",
                        options = typeOptions,
                        isError = typeError != null,
                        errorMessage = typeError
                    )

                    // The raw text is kept as typed, so input such as "12." stays editable even
                    // though it is not yet a complete number.
                    FloatingLabeledTextField(
                        value = amountText,
                        onValueChange = { 
                            amountText = it
                            it.toDoubleOrNull()?.let { amount ->
                                viewModel.updateAmount(kotlin.math.abs(amount))
                            }
                        },
                        label = "Amount",
                        contentDescription = "Amount",
                        isError = amountError != null,
                        errorMessage = amountError,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number
                        )
                    )

                    FloatingLabeledTextField(
                        value = payment.description,
                        onValueChange = { viewModel.updateDescription(it) },
                        label = "Description",
                        contentDescription = "Description",
                        isError = descriptionError != null,
                        errorMessage = descriptionError,
                        minLines = 5
                    )

                    // A null date is shown as an empty field; the date check at save time receives
                    // the raw, possibly null, value.
                    FloatingLabeledDatePicker(
                        value = payment.paymentDate ?: "",
                        onValueChange = { viewModel.updatePaymentDate(it) },
                        label = "Date",
                        isError = dateError != null,
                        errorMessage = dateError
                    )

                    FloatingLabeledTextField(
                        value = payment.checkNumber ?: "",
                        onValueChange = { viewModel.updateCheckNumber(it) },
                        label = "Check Number",
                        contentDescription = "Check Number"
                    )

                    FloatingLabeledTextField(
                        value = payment.woRefID ?: "",
                        onValueChange = { viewModel.updateWoRefID(it) },
                        label = "WO Reference #",
                        contentDescription = "WO Reference #"
                    )
                }
            },
            footerContent = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Local to the footer so it captures the current payment snapshot and the
                    // error and saving state setters.
                    fun onSave() {
                        // Each result is tagged with a field key, and the lookups below map
                        // results back to their error states by that key.
                        val validations = mutableListOf<Pair<String, ValidationResult>>()
                        validations.add("type" to validateRequiredField(payment.type, "Select a payment type"))
                        validations.add("amount" to validateDoubleText(amountText))
                        validations.add("date" to validateDate(payment.paymentDate))
                        validations.add("description" to validateRequiredField(payment.description, "Enter a description"))

                        // Every save overwrites all four error states, so messages from an earlier
                        // attempt are replaced by this attempt's results.
                        typeError = validations.firstOrNull { it.first == "type" }?.second?.errorMessage
                        amountError = validations.firstOrNull { it.first == "amount" }?.second?.errorMessage
                        dateError = validations.firstOrNull { it.first == "date" }?.second?.errorMessage
                        descriptionError = validations.firstOrNull { it.first == "description" }?.second?.errorMessage

                        // All four checks run before this return, so every invalid field shows its
                        // error at once instead of stopping at the first failure.
                        if (!validations.all { it.second.isValid }) return

                        // Set before the call and cleared only inside the success and error
                        // callbacks, which drives the button's loading text in between.
                        saving = true
                        // The amount sent is the view model's value, not amountText, so it is
                        // always the last successfully parsed, non-negative number; null optional
                        // fields are sent as empty strings.
                        savePayment(
                            viewModel = viewModel,
                            paymentID = payment.paymentID,
                            parentID = payment.parentID ?: "",
                            type = payment.type,
                            description = payment.description,
                            woRefID = payment.woRefID ?: "",
                            paymentDate = payment.paymentDate ?: "",
                            amount = payment.amount,
                            checkNumber = payment.checkNumber ?: "",
                            onSuccess = { message ->
                                saving = false
                                toastVM.showToast(message, ToastType.Success)
                            },
                            onError = { message ->
                                saving = false
                                toastVM.showToast(message, ToastType.Error)
                            }
                        )
                    }

                    // While saving is true, the button gets isSaving and shows "Saving..." as its
                    // text.
                    PrimarySubmitButton(
                        text = "Save Payment",
                        onClick = { onSave() },
                        isSaving = saving,
                        loadingText = "Saving..."
                    )
                }
            }
        )
    }
    // Placed after the scrolling Column, so toasts are drawn outside the scrolled content.
    ToastHost(toasts = toastVM.toasts, onDismiss = { id -> toastVM.dismissToast(id) })
}

/**
 * Only packs the separate fields into a PaymentsModel and forwards the callbacks unchanged; it
 * does no validation or transformation of its own.
 */
private fun savePayment(
    viewModel: PaymentsViewModel,
    paymentID: Int,
    parentID: String,
    type: String,
    description: String,
    woRefID: String,
    paymentDate: String,
    amount: Double,
    checkNumber: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    viewModel.savePayment(
        model = PaymentsModel(
            paymentID = paymentID,
            parentID = parentID,
            type = type,
            description = description,
            woRefID = woRefID,
            paymentDate = paymentDate,
            amount = amount,
            checkNumber = checkNumber
        ),
        onSuccess = onSuccess,
        onError = onError
    )
}
