/*
 * Shows an edit form for a single client payment and saves it through PaymentsViewModel.
 * EditClientPayment asks the view model to load the payment by its numeric ID. It shows a spinner
 * while the loading flag is set and an error text if no payment arrived, and otherwise hands off
 * to EditPaymentContent. The content binds each field to an update method on the view model and
 * builds the header navigation from the user's access level and the parent client's type, both
 * fetched on open. Pressing Save validates four fields, marks the failing ones and, only when all
 * pass, calls savePayment, whose callbacks clear the saving flag and show a toast.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.PaymentsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.UserService
import com.evrevik.portal.ui.components.FloatingLabeledDatePicker
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.utils.validateDate
import com.evrevik.portal.utils.validateDoubleText
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.PaymentsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.UserViewModelFactory
import kotlin.math.abs

/**
 * Entry point for the screen. The form is composed only after loading has finished and
 * currentPayment is non-null; the form itself then reads paymentUiState rather than
 * currentPayment, so both must be filled by getPayment.
 */
@Composable
fun EditClientPayment(
     navController: NavController,
     paymentID: String,
     viewModel: PaymentsViewModel,
     clientsViewModel: ClientsViewModel,
) {
    val payment = viewModel.currentPayment.value
    val isLoading by viewModel.loading.collectAsState()

    // Load payment when tag opens
    LaunchedEffect(paymentID) {
        // Keyed on paymentID, so the fetch runs once per opened ID and again only if the ID
        // changes. paymentID must be a decimal integer string, because toInt throws on anything
        // else.
        viewModel.getPayment(paymentID.toInt())
    }

    // UI States
    if (isLoading) {
        // The loading check comes before the null check, so a payment that is still being fetched
        // shows the spinner instead of the not-found message.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        // The early return skips the rest of the composable for this frame; it recomposes when the
        // loading flow emits false.
        return
    }

    if (payment == null) {
        // Reached only when loading has finished and currentPayment is still null.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Payment not found or failed to load", color = Color.Red)
        }
        return
    }

    // SAVE PAYMENT TAG CONTENT BASED ON VIEW MODEL
    EditPaymentContent(navController, viewModel, clientsViewModel)
}

/**
 * Renders the header, the form card and the toast host. Field values come from the view model's
 * paymentUiState; only the amount text and the per-field error messages are held locally.
 */
@Composable
private fun EditPaymentContent(
     navController: NavController,
     viewModel: PaymentsViewModel,
     clientsViewModel: ClientsViewModel,
) {
    // Obtained through viewModel(), so the same instance is returned for this owner on every
    // recomposition and the toast list survives.
    val toastViewModel: ToastViewModel = viewModel()
    // Snapshot of the UI state taken in this composition; the Save handler reads field values from
    // it when building the payment.
    val paymentUiState = viewModel.paymentUiState.value

    val context = LocalContext.current
    // remember keeps one UserPreferences per composition instead of creating a new one each frame.
    val userPreferences = remember { UserPreferences(context) }
    val scrollState = rememberScrollState()
    val currentPayment = viewModel.paymentUiState.value


    //load client data for info and access flags
    val clientID: String = viewModel.paymentUiState.value.parentID ?: ""
    //load user data for access flags
    val retrofit = RetrofitClient.createService(UserService::class.java)
    // The factory is only consulted the first time; viewModel(factory) returns the existing
    // UserViewModel for this owner after that.
    val userViewModelFactory = UserViewModelFactory(retrofit, userPreferences)
    val userViewModel: UserViewModel = viewModel(factory = userViewModelFactory)
    // Both start empty, so getClientViewOptions is first called with empty strings and recomputed
    // once the callbacks below fill them in.
    var accessLevel by remember { mutableStateOf<String>("") }
    var type by remember { mutableStateOf<String>("") }
    val currentClient = clientsViewModel.currentClient.value
    // Keyed on clientID, which comes from the payment's parentID. An empty ID skips both fetches,
    // leaving the header options built from empty access level and type.
    LaunchedEffect(clientID) {
        if (clientID != "") {
            // Any exception thrown by either call is swallowed, and accessLevel and type keep
            // their current values.
            try {
                //get access level
                userViewModel.getAccessLevel { level -> accessLevel = level }
                //get client details for type
                clientsViewModel.getClient(clientID)
            } catch (e: Exception) {
                // errors are ignored
            }
        }
    }

    // getClient publishes its result through currentClient; this effect reruns when that value
    // changes and copies the client's type into local state for the header options.
    LaunchedEffect(currentClient) {
        if (currentClient != null) {
            type = currentClient.type
        }
    }
    //General tag variables
    var headerSelection by remember { mutableStateOf("Payments") }
    //general fields
    var saving by remember { mutableStateOf(false) }
    //fields
    var amountValue by remember { mutableStateOf(
        PublicFunctions.formatDecimal(abs(currentPayment.amount)).toString()) }
    //field validation
    var typeError by remember { mutableStateOf<String?>(null) }
    // Each error stays null until Save is pressed; a non-null message switches its field into the
    // error look.
    var amountError by remember { mutableStateOf<String?>(null) }
    var dateError by remember { mutableStateOf<String?>(null) }
    var descriptionError by remember { mutableStateOf<String?>(null) }

    // Pairs of stored value to shown label. The empty first value means the required-field check
    // on type fails until a real type is picked.
    val typeOptions = listOf("" to "Choose...", "Invoice" to "Invoice", "Payment" to "Payment","Credit" to "Credit")
    // Recomputed on every composition, so the header options change as soon as accessLevel or type
    // is set.
    val options = getClientViewOptions(accessLevel,type)

    // The header sits outside the scrolling column, so it stays visible while the form scrolls.
    Column(modifier = Modifier.fillMaxSize()) {
        //Header controls
        HeaderDropdown(
            selected = headerSelection,
            options = options,
            { it },
            onOptionSelected = {
                headerSelection = it
                when(it){
                    "Attachments" -> navController.navigate(RouteBuilder.clientAttachments(clientID))
                    "Contacts" -> navController.navigate(RouteBuilder.clientContacts(clientID))
                    "Edit" -> navController.navigate(RouteBuilder.clientEdit(clientID))
                    "Locations" -> navController.navigate(RouteBuilder.clientLocations(clientID))
                    "Notes" -> navController.navigate(RouteBuilder.clientNotes(clientID))
                    "Payments" -> navController.navigate(RouteBuilder.clientPayments(clientID))
                    "Phone Numbers" -> navController.navigate(RouteBuilder.clientPhones(clientID))
                    "Quotes" -> navController.navigate(RouteBuilder.clientQuotes(clientID))
                    "Tasks" -> navController.navigate(RouteBuilder.clientView(clientID))
                    "Users" -> navController.navigate(RouteBuilder.clientUsers(clientID))
                    "Work Orders" -> navController.navigate(RouteBuilder.clientWorkOrders(clientID))
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp)
        )

        // The scroll state is remembered above, so the scroll position is kept across
        // recompositions.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            StandardCard(
                header = {},
                content = {
                    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        //select payment type
                        FloatingLabeledDropDown(
                            label = "Type",
                            value = currentPayment.type,
                            onValueChange = { selectedTypeID ->
                                viewModel.updateType(selectedTypeID)
                            },
                            options = typeOptions,
                            isError = typeError != null,
                            errorText = typeError
                        )
                        // The raw text is kept locally so partial input such as "12." can be
                        // typed. The view model is updated only when the text parses as a number,
                        // and it stores the absolute value: typing "-25.5" stores 25.5, while
                        // "12a" leaves the last parsed value in place.
                        FloatingLabeledTextField(
                            label = "Amount",
                            placeholder = "Amount",
                            value = amountValue,
                            onValueChange = {
                                amountValue = it
                                it.toDoubleOrNull()?.let { amount -> viewModel.updateAmount(abs(amount)) }},
                            isError = amountError != null,
                            errorMessage = amountError,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        )
                        // Description and the fields below write straight to the view model; there
                        // is no local copy.
                        FloatingLabeledTextField(
                            label = "Description",
                            placeholder = "Description",
                            value = currentPayment.description,
                            onValueChange = { viewModel.updateDescription(it) },
                            isError = descriptionError != null,
                            errorMessage = descriptionError,
                            maxLines = 5
                        )
                        // A null date is shown as an empty field; validateDate checks the
                        // view-model value on save.
                        FloatingLabeledDatePicker(
                            label = "Date",
                            value = currentPayment.paymentDate ?: "",
                            onValueChange = {viewModel.updatePaymentDate(it)},
                            isError = dateError != null,
                            errorText = dateError
                        )
                        // Check number is optional and is not validated.
                        FloatingLabeledTextField(
                            label = "Check Number",
                            placeholder = "Check Number",
                            value = currentPayment.checkNumber ?: "",
                            onValueChange = { viewModel.updateCheckNumber(it) },
                        )

                        // WO reference is optional and is not validated; null becomes an empty
                        // string when saving.
                        FloatingLabeledTextField(
                            label = "WO Reference #",
                            placeholder = "WO Reference #",
                            value = currentPayment.woRefID ?: "",
                            onValueChange = { viewModel.updateWoRefID(it) },
                        )
                    }
                },
                footer = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // All four checks run and all four error messages are assigned before the
                        // early return, so every failing field is marked at once. Amount is
                        // checked against the typed text, not the view-model amount: with "12a" in
                        // the box the check fails even though the model still holds 12. Only when
                        // every check passes is saving set to true, and the button shows
                        // "Saving..." until one of the callbacks resets it.
                        PrimarySubmitButton(
                            label = "Save Payment",
                            onClick = {
                                //submit tag data to backend
                                val validations = listOf(
                                    "type" to validateRequiredField(paymentUiState.type, "Select a payment type"),
                                    "amount" to validateDoubleText(amountValue),
                                    "date" to validateDate(paymentUiState.paymentDate),
                                    "description" to validateRequiredField(paymentUiState.description, "Enter a description")
                                )

                                //field errors
                                typeError = validations.find { it.first == "type" }?.second?.errorMessage
                                amountError = validations.find { it.first == "amount" }?.second?.errorMessage
                                dateError = validations.find { it.first == "date" }?.second?.errorMessage
                                descriptionError = validations.find { it.first == "description" }?.second?.errorMessage

                                // Bail out early if any validation failed
                                if (validations.any { !it.second.isValid })
                                    return@PrimarySubmitButton

                                saving = true
                                savePayment(viewModel = viewModel,
                                    paymentID = paymentUiState.paymentID,
                                    parentID = paymentUiState.parentID ?: "",
                                    type = paymentUiState.type,
                                    description = paymentUiState.description,
                                    woRefID = paymentUiState.woRefID ?: "",
                                    paymentDate = paymentUiState.paymentDate ?: "",
                                    amount = paymentUiState.amount,
                                    checkNumber = paymentUiState.checkNumber ?: "",
                                    onSuccess = { message ->
                                    saving = false
                                    toastViewModel.showToast(message, type = ToastType.Success)
                                    },
                                    onError = { errorMessage ->
                                        saving = false
                                        toastViewModel.showToast(errorMessage, ToastType.Error)
                                    })
                            },
                            isLoading = saving,
                            loadingLabel = "Saving..."
                        )
                    }
                }
            )
        }
    }
    // Always render the toast host at the root
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

//save functions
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
    onSuccess: (String) -> Unit, // callback to show toast message
    onError: (String) -> Unit    // callback to show toast errors
) {
    // Packs the fields into a PaymentsModel and hands it to the view model together with both
    // callbacks, which run when the view model reports the save result. Nullable fields have
    // already been turned into empty strings by the caller.
    viewModel.savePayment(
        PaymentsModel(
            paymentID = paymentID,
            parentID = parentID,
            type = type,
            description = description,
            woRefID = woRefID,
            paymentDate = paymentDate,
            amount = amount,
            checkNumber = checkNumber
        ),onSuccess = onSuccess, onError = onError
    )
}
