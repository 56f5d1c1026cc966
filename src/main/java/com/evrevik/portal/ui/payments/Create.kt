/*
 * Builds a form for recording a new payment, invoice or credit against one client, checks it on
 * submit and hands the result to PaymentsViewModel. Most fields write straight into the view
 * model's paymentUiState, but the amount is also held as raw local text. On entry the screen loads
 * the client's completed work orders through WorkOrderViewModel and turns them into reference
 * options. A valid submit sets a busy flag and calls the private addPayment helper, whose
 * callbacks clear that flag, show a toast and, on success, replace the payments screen on the back
 * stack.
 */
package com.evrevik.portal.ui.payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.DropdownOption
import com.evrevik.portal.models.PaymentsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledDatePicker
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.SearchableDropDownMenu
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.validateDate
import com.evrevik.portal.utils.validateDoubleText
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.PaymentsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel
import kotlin.math.abs

/**
 * Takes both view models from the caller, but gets ToastViewModel through viewModel(), so it is
 * scoped to whatever ViewModelStoreOwner is current.
 */
@Composable
fun AddPayment(navController: NavController, clientID: String, viewModel: PaymentsViewModel, workOrderViewModel: WorkOrderViewModel) {
    val toastViewModel: ToastViewModel = viewModel()
    val scrollState = rememberScrollState()
    // Read during composition, so the submit lambda below uses the state captured in the most
    // recent composition.
    val paymentState = viewModel.paymentUiState.value
    var adding by remember { mutableStateOf(false) }
    // Holds the typed amount so that input which does not parse, such as "12." or "-", stays on
    // screen; the view model amount changes only when the text parses.
    val amountText = remember { mutableStateOf("") }
    val woListOptions = remember { mutableStateOf<List<DropdownOption>>(emptyList()) }

    // The placeholder pairs an empty key with "Choose...", so picking it leaves the type empty.
    val typeOptions = listOf(
        "" to "Choose...",
        "Invoice" to "Invoice",
        "Payment" to "Payment",
        "Credit" to "Credit",
    )
    // Each new list emitted here restarts the effect that rebuilds the dropdown options.
    val woList by workOrderViewModel.woList.collectAsState()

    // Errors
    var typeError by remember { mutableStateOf<String?>(null) }
    // Null means no error, and each field's isError is just a non-null check; these are set only
    // when Add Payment is pressed, so fields show no errors before the first press.
    var amountError by remember { mutableStateOf<String?>(null) }
    var dateError by remember { mutableStateOf<String?>(null) }
    var descriptionError by remember { mutableStateOf<String?>(null) }


    // Fetch all initial data
    LaunchedEffect(Unit) {
        try {
            // The parent ID is set first because the load call that follows takes no client ID of
            // its own.
            workOrderViewModel.setParentID(clientID)
            workOrderViewModel.loadCompletedWorkOrdersByClientID()
        } catch (e: Exception) {
            // Only exceptions thrown by these two calls reach this catch; failures reported some
            // other way by the view model produce no toast here.
            toastViewModel.showToast("Failed to load work order list!", ToastType.Error)
        }
    }

    // Update DropDown Option list
    LaunchedEffect(woList) {
        // Uses the work order ID as both value and label, so whichever one the dropdown returns,
        // it is the same string; an empty list gives an empty menu.
        woListOptions.value = woList.map { DropdownOption(it.woID.toString(), it.woID.toString()) }
    }

    val toasts = toastViewModel.toasts

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
    ) {
        StandardCard(
            headerContent = { Text("Add Payment") },
            footerContent = {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // All four checks run on every press, so errors from an earlier press are
                    // replaced or cleared. The amount is checked from the raw text, while the
                    // value sent is the parsed paymentState.amount.
                    PrimarySubmitButton(
                        isSubmitting = adding,
                        onClick = {
                            val typeResult = validateRequiredField(paymentState.type, "Select a payment type")
                            val amountResult = validateDoubleText(amountText.value)
                            val dateResult = validateDate(paymentState.paymentDate)
                            val descriptionResult= validateRequiredField(paymentState.description, "Enter a description")

                            typeError = typeResult.errorMessage
                            amountError = amountResult.errorMessage
                            dateError= dateResult.errorMessage
                            descriptionError = descriptionResult.errorMessage

                            if (
                                typeResult.isValid
                                && amountResult.isValid
                                && dateResult.isValid
                                && descriptionResult.isValid
                            ) {
                                // Puts the button into its "Adding..." state until one of the two
                                // callbacks sets it back to false.
                                adding = true
                                // Nullable state fields are sent as empty strings, so a payment
                                // with no work order reference or check number carries "" for
                                // them.
                                addPayment(
                                    viewModel,
                                    clientID,
                                    paymentState.type,
                                    paymentState.description,
                                    paymentState.woRefID ?: "",
                                    paymentState.paymentDate ?: "",
                                    paymentState.amount,
                                    paymentState.checkNumber ?: "",
                                    onSuccess = { message ->
                                        adding = false
                                        toastViewModel.showToast(message, ToastType.Success)
                                        navController.navigate(RouteBuilder.payments()) {
                                            // Removing the existing payments entry, including
                                            // itself, and then navigating with launchSingleTop
                                            // leaves a single, new payments screen on top, not a
                                            // second copy above the old one.
                                            popUpTo(RouteBuilder.payments()) { inclusive = true }
                                            launchSingleTop = true
                                        }
                                    },
                                    onError = { message ->
                                        adding = false
                                        toastViewModel.showToast(message, ToastType.Error)
                                    }
                                )
                            }
                        },
                        normalText = "Add Payment",
                        loadingText = "Adding...",
                    )
                }
            },
            content = {

                Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Changing the type does not clear typeError; the message stays until the next
                    // submit runs validation again.
                    FloatingLabeledDropDown(
                        label = "Type",
                        selected = paymentState.type,
                        onValueChange = { viewModel.updateType(it) },
                        options = typeOptions,
                        isError = typeError != null,
                        errorMessage = typeError
                    )
                    // Only the absolute value is stored, so "-25.5" is saved as 25.5 while the
                    // field still shows "-25.5"; text such as "abc" leaves the stored amount
                    // unchanged.
                    FloatingLabeledTextField(
                        value = amountText.value,
                        onValueChange = {
                            amountText.value = it
                            it.toDoubleOrNull()?.let { parsed ->
                                viewModel.updateAmount(abs(parsed))
                            }
                        },
                        label =  "Amount",
                        placeholder = "Amount",
                        isError = amountError != null,
                        errorMessage = amountError,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )

                    // Editing goes straight to the view model, and the five-line limit only caps
                    // how tall the field grows.
                    FloatingLabeledTextField(
                        value = paymentState.description,
                        onValueChange = { viewModel.updateDescription(it) },
                        label =   "Description",
                        placeholder = "Description",
                        isError = descriptionError != null,
                        errorMessage = descriptionError,
                        maxLines = 5
                    )

                    // The date is kept as a string; a null date shows as an empty field and is
                    // checked by validateDate on submit.
                    FloatingLabeledDatePicker(
                        label = "Date",
                        value = paymentState.paymentDate ?: "",
                        onValueChange = { viewModel.updatePaymentDate(it) },
                        isError = dateError  != null,
                        errorMessage = dateError,
                    )
                    // The check number is optional and is not validated; the number keyboard only
                    // limits the keys offered, not the text that ends up stored.
                    FloatingLabeledTextField(
                        label =  "Check Number",
                        placeholder = "Check Number",
                        value = paymentState.checkNumber ?: "",
                        onValueChange = { viewModel.updateCheckNumber(it) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )

                    // Stores the chosen option's value as the work order reference. Since value
                    // and label are the same ID, the label-based returnKey matches it.
                    SearchableDropDownMenu(
                        title = "WO Reference #",
                        selectedValue = paymentState.woRefID ?: "",
                        onValueChange = { viewModel.updateWoRefID(it.value)},
                        options = woListOptions.value,
                        label = "Select a Work Order",
                        returnKey = { it.label },
                        isError = false,
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) }
                    )
                }
            }
        )
    }
    // Sits outside the scrolling Column, so toasts do not move when the form scrolls.
    ToastHost(
        toasts = toasts,
        onDismiss = { id -> toastViewModel.dismissToast(id) }
    )
}


// Operations
private fun addPayment(
    viewModel: PaymentsViewModel,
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
    // Only packs the arguments into a PaymentsModel with paymentID 0 and passes both callbacks to
    // the view model unchanged.
    viewModel.addPayment(
        model = PaymentsModel(
            paymentID = 0,
            parentID = parentID,
            type = type,
            description = description,
            woRefID = woRefID,
            paymentDate = paymentDate,
            amount = amount,
            checkNumber = checkNumber,
        ),
        onSuccess = onSuccess, onError = onError
    )
}
