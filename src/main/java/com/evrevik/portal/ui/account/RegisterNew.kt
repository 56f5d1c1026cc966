/*
 * Builds the "Create New Account" form, which keeps every field's value in ClientsViewModel's
 * clientUiState and writes each keystroke back through the matching update call. A
 * SettingsViewModel supplies the list of states for the State dropdown, and a ToastViewModel shows
 * load and submit failures. Pressing the button runs every validator, copies each result into a
 * per-field error state, and calls addClient only when all of them pass. addClient packs the
 * values into a ClientsModel and hands it to registerClient, whose callbacks clear the submitting
 * flag and then either navigate to the existing-client route with the new ID or show the error.
 */
package com.evrevik.portal.ui.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.ClientsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.utils.validateEmail
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.utils.validateZipCode
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory

/**
 * Screen entry point; the caller passes in the ClientsViewModel, so the entered values live as
 * long as that instance does, while the settings and toast view models are looked up from the
 * current ViewModelStoreOwner.
 */
@Composable
fun RegisterNew(
    navController: NavController,
    viewModel: ClientsViewModel
) {
    val toastViewModel: ToastViewModel = viewModel()
    // A new factory is built on every composition, but viewModel() only uses it when no
    // SettingsViewModel exists yet, so the Retrofit service is wired into that first instance
    // alone.
    val settingsViewModel: SettingsViewModel = viewModel(
        factory = SettingsViewModelFactory(
            RetrofitClient.createService(SettingService::class.java)
        )
    )
    // Collecting the flow as Compose state makes each new states list recompose the screen and
    // restart the LaunchedEffect keyed on it below.
    val states by settingsViewModel.states.collectAsState()

    // Options are (value, label) pairs; the first pair is a placeholder whose value is blank, so
    // the dropdown shows "Choose..." until a real type is picked.
    val typeOptions = remember {
        mutableStateOf(
            listOf(
                "" to "Choose...",
                "Business" to "Business",
                "Individual" to "Individual"
            )
        )
    }

    // Starts with only the placeholder, so the State dropdown is usable but empty of choices until
    // the states list arrives.
    val stateOptions = remember {
        mutableStateOf<List<Pair<String, String>>>(listOf("" to "Choose..."))
    }

    // Read on each recomposition, so the fields and the submit lambda below always see the view
    // model's latest values.
    val clientUiState = viewModel .clientUiState.value
    // Drives the button's "Creating..." state; it is set just before addClient and cleared in both
    // callbacks, so a callback that never fires leaves the button stuck in the loading state.
    var submitting by remember { mutableStateOf(false) }

    // Per-field error messages, where null means no error; they are written only by the submit
    // handler, so they keep showing until the next press.
    var typeError by remember { mutableStateOf<String?>(null) }
    var companyNameError by remember { mutableStateOf<String?>(null) }
    var firstNameError by remember { mutableStateOf<String?>(null) }
    var lastNameError by remember { mutableStateOf<String?>(null) }
    var address1Error by remember { mutableStateOf<String?>(null) }
    var cityError by remember { mutableStateOf<String?>(null) }
    var stateFormError by remember { mutableStateOf<String?>(null) }
    var zipError by remember { mutableStateOf<String?>(null) }
    var emailFormError by remember { mutableStateOf<String?>(null) }
    // Form-wide message shown above the fields; it holds the registration error text and is
    // cleared at the start of each submit.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Load states once
    LaunchedEffect(Unit) {
        // Only an exception thrown directly by loadStates reaches this catch and turns into an
        // error toast.
        try {
            settingsViewModel.loadStates()
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load states!", ToastType.Error)
        }
    }

    // Map states once loaded.
    LaunchedEffect(states) {
        // The placeholder is prepended to a freshly built list each time, so it appears exactly
        // once; each state becomes a (stateCode as text, stateName) pair, so the code is what gets
        // stored in clientUiState.state.
        stateOptions.value = listOf("" to "Choose...") +
                states.map { it.stateCode.toString() to it.stateName }
    }

    // --- UI --- (it scrolls, being taller than a phone's screen under the logo)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        Text(
            text = "Create New Account",
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
            modifier = Modifier.padding(bottom = 24.dp)
        )
            // Present only after a failed registration, since onError is the only place that sets
            // it to non-null.
            errorMessage?.let {
                Text(
                    text = it,
                    color = Color.Red,
                    modifier = Modifier.padding(bottom = 16.dp)
                )
            }

            // Changing the type recomposes the branch below, swapping which name fields are shown.
            FloatingLabeledDropDown(
                label = "Type",
                options = typeOptions.value,
                selectedValue = clientUiState.type,
                onValueChange = { viewModel .updateType(it) },
                modifier = Modifier.fillMaxWidth(),
                isError = (typeError != null),
                errorMessage = typeError
            )
            Spacer(modifier = Modifier.height(12.dp))

            FloatingLabeledTextField(
                label = "Email",
                value = clientUiState.email ?: "",
                onValueChange = { viewModel .updateEmail(it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Email",
                isError = (emailFormError != null),
                errorMessage = emailFormError
            )
            Spacer(modifier = Modifier.height(12.dp))

            // Business/Individual fields
            if (clientUiState.type == "Business") {
                // Business shows only the company name, Individual shows first and last name, and
                // a blank type shows neither; values typed into a hidden branch stay in the view
                // model.
                FloatingLabeledTextField(
                    label = "Company Name",
                    value = clientUiState.companyName ?: "",
                    onValueChange = { viewModel .updateCompanyName(it) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "Company Name",
                    isError = companyNameError != null,
                    errorMessage = companyNameError
                )
                Spacer(modifier = Modifier.height(12.dp))
            } else if (clientUiState.type == "Individual") {
                FloatingLabeledTextField(
                    label = "First Name",
                    value = clientUiState.firstName ?: "",
                    onValueChange = { viewModel .updateFirstName(it) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "First Name",
                    isError = firstNameError != null,
                    errorMessage = firstNameError
                )
                Spacer(modifier = Modifier.height(12.dp))

                FloatingLabeledTextField(
                    label = "Last Name",
                    value = clientUiState.lastName ?: "",
                    onValueChange = { viewModel .updateLastName(it) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "Last Name",
                    isError = lastNameError != null,
                    errorMessage = lastNameError
                )
                Spacer(modifier = Modifier.height(12.dp))
            }

            // Address
            FloatingLabeledTextField(
                label = "Address",
                value = clientUiState.address1,
                onValueChange = { viewModel .updateAddress1(it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Address",
                isError = (address1Error != null),
                errorMessage = address1Error
            )
            Spacer(modifier = Modifier.height(12.dp))

            // The only address field with no error wiring, because the submit handler does not
            // validate it.
            FloatingLabeledTextField(
                label = "Suite/Apartment/Etc",
                value = clientUiState.address2 ?: "",
                onValueChange = { viewModel .updateAddress2(it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Suite/Apartment/Etc"
            )
            Spacer(modifier = Modifier.height(12.dp))

            FloatingLabeledTextField(
                label = "City",
                value = clientUiState.city,
                onValueChange = { viewModel .updateCity(it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "City",
                isError = (cityError != null),
                errorMessage = cityError
            )
            Spacer(modifier = Modifier.height(12.dp))

            FloatingLabeledDropDown(
                label = "State",
                options = stateOptions.value,
                selectedValue = clientUiState.state,
                onValueChange = { viewModel .updateState(it) },
                modifier = Modifier.fillMaxWidth(),
                isError = (stateFormError != null),
                errorMessage = stateFormError
            )
            Spacer(modifier = Modifier.height(12.dp))

            // The number keyboard only shapes input; validateZipCode on submit decides whether the
            // value is accepted.
            FloatingLabeledTextField(
                label = "Zip Code",
                value = clientUiState.zip,
                onValueChange = { viewModel .updateZip(it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Zip Code",
                isError = (zipError != null),
                errorMessage = zipError,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            Spacer(modifier = Modifier.height(12.dp))

            // Optional free text, not validated, allowed to grow to ten lines.
            FloatingLabeledTextField(
                label = "Notes",
                value = clientUiState.notes ?: "",
                onValueChange = { viewModel .updateNotes(it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "Any extra information can go here.",
                maxLines = 10
            )
            Spacer(modifier = Modifier.height(24.dp))

            // The onClick lambda is rebuilt on each recomposition, so it captures the current
            // clientUiState rather than the one from the first draw.
            PrimarySubmitButton(
                text = "Create Account",
                loadingText = "Creating...",
                isSubmitting = submitting,
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    errorMessage = null

                    val validationResults = mutableListOf<Pair<String, ValidationResult>>().apply {
                        // Results are gathered as (key, result) pairs so each error state can be
                        // looked up by key below; keys are added only for the fields the chosen
                        // type needs.
                        add("type" to validateRequiredField(clientUiState.type, "Select a client type"))
                        // When the type is neither Business nor Individual, no name checks are
                        // added, and only the type check can fail for that part of the form.
                        if (clientUiState.type == "Business") {
                            add("companyName" to validateRequiredField(clientUiState.companyName ?: "", "Company name is required"))
                        }
                        if (clientUiState.type == "Individual") {
                            add("firstName" to validateRequiredField(clientUiState.firstName ?: "", "First name is required"))
                            add("lastName" to validateRequiredField(clientUiState.lastName ?: "", "Last name is required"))
                        }
                        // Address, city, state, zip and email are checked for every type, after
                        // the type-specific name fields.
                        add("address" to validateRequiredField(clientUiState.address1, "Address is required"))
                        add("city" to validateRequiredField(clientUiState.city, "City is required"))
                        add("state" to validateRequiredField(clientUiState.state, "Select a state"))
                        add("zip" to validateZipCode(clientUiState.zip))
                        add("email" to validateEmail(clientUiState.email, "Enter a valid email address", true))
                    }

                    typeError = validationResults.firstOrNull { it.first == "type" }?.second?.errorMessage
                    companyNameError = validationResults.firstOrNull { it.first == "companyName" }?.second?.errorMessage
                    firstNameError = validationResults.firstOrNull { it.first == "firstName" }?.second?.errorMessage
                    lastNameError = validationResults.firstOrNull { it.first == "lastName" }?.second?.errorMessage
                    address1Error = validationResults.firstOrNull { it.first == "address" }?.second?.errorMessage
                    cityError = validationResults.firstOrNull { it.first == "city" }?.second?.errorMessage
                    stateFormError = validationResults.firstOrNull { it.first == "state" }?.second?.errorMessage
                    zipError = validationResults.firstOrNull { it.first == "zip" }?.second?.errorMessage
                    emailFormError = validationResults.firstOrNull { it.first == "email" }?.second?.errorMessage

                    if (validationResults.all { it.second.isValid }) {
                        // Set before the call so the button shows its loading text while
                        // registerClient is in progress.
                        submitting = true
                        // All name fields are passed whatever the type, so for an Individual any
                        // leftover company name is sent too; nullable fields become blank strings.
                        addClient(
                            viewModel = viewModel ,
                            type = clientUiState.type,
                            companyName = clientUiState.companyName ?: "",
                            firstName = clientUiState.firstName ?: "",
                            lastName = clientUiState.lastName ?: "",
                            address1 = clientUiState.address1,
                            address2 = clientUiState.address2 ?: "",
                            city = clientUiState.city,
                            state = clientUiState.state,
                            zip = clientUiState.zip,
                            email = clientUiState.email ?: "",
                            notes = clientUiState.notes ?: "",
                            onSuccess = { msg, newClientID ->
                                submitting = false
                                navController.navigate(RouteBuilder.registerExisting(newClientID))
                            },
                            onError = { err ->
                                submitting = false
                                errorMessage = err
                                toastViewModel.showToast(err, ToastType.Error)
                            }
                        )
                    }
                }
            )
    }
    // Shows the toasts queued by the load and submit handlers, and dismissals go back to the same
    // ToastViewModel.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = toastViewModel::dismissToast)
}

/**
 * Wraps the already-validated values in a ClientsModel; clientID, flagged, isEmployee and
 * dateAdded are fixed values, and the real ID comes back as onSuccess's second argument.
 */
private fun addClient(
    viewModel: ClientsViewModel,
    type: String,
    companyName: String,
    firstName: String,
    lastName: String,
    address1: String,
    address2: String,
    city: String,
    state: String,
    zip: String,
    email: String,
    notes: String,
    onSuccess: (String, String) -> Unit,
    onError: (String) -> Unit

) {
    val client = ClientsModel(
        clientID = "",
        type = type,
        companyName = companyName,
        firstName = firstName,
        lastName = lastName,
        address1 = address1,
        address2 = address2,
        city = city,
        state = state,
        zip = zip,
        email = email,
        notes = notes,
        flagged = "No",
        isEmployee = false,
        dateAdded = "1900-01-01"
    )

    // The callbacks are passed through unchanged, so the screen's onSuccess and onError run
    // whenever and on whatever thread registerClient invokes them.
    viewModel .registerClient(client, onSuccess = onSuccess, onError = onError)
}
