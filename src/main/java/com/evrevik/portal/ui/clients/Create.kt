/*
 * Shows a form for creating a client and sends it to the caller's ClientsViewModel once every
 * required field passes validation. Field values live in that view model and are read back as
 * clientUiState on each composition, while error messages, the submit flag and the dropdown
 * options are local remembered state. A SettingsViewModel loads the list of states on entry, and
 * the list is turned into dropdown options. Pressing submit validates the current snapshot, shows
 * or clears each field's error, and only when all pass calls the private addClient helper. Its
 * callbacks show a toast and, on success, navigate to the clients list.
 */
package com.evrevik.portal.ui.clients

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.ClientsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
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
 * The caller owns the ClientsViewModel and therefore the field values, so leaving and re-entering
 * this screen with the same instance keeps what was typed. The toast and settings view models are
 * resolved here instead of being passed in.
 */
@Composable
fun AddClient(navController: NavController, viewModel: ClientsViewModel) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so recomposition
    // reuses the same toast queue rather than creating a new one.
    val toastViewModel: ToastViewModel = viewModel()
    // A new factory and service are built on every composition, but the factory is only consulted
    // the first time the owner has no SettingsViewModel yet.
    val settingsViewModel: SettingsViewModel = viewModel(
        factory = SettingsViewModelFactory(RetrofitClient.createService(SettingService::class.java))
    )
    // Collecting as state makes this function recompose whenever the states flow emits, which in
    // turn re-keys the effect that builds stateOptions.
    val states by settingsViewModel.states.collectAsState()
    // Starts with only the placeholder entry, so the State dropdown has nothing to pick until the
    // states list arrives.
    var stateOptions: List<Pair<String, String>> by remember { mutableStateOf(listOf("" to "Choose...")) } // (value, label)

    // Never reassigned; the values "Business" and "Individual" must match the string checks that
    // choose the name fields and the type-specific validations below.
    var typeOptions by remember { mutableStateOf(listOf("" to "Choose...", "Business" to "Business", "Individual" to "Individual")) }

    val scrollState = rememberScrollState();

    // A snapshot read during composition; the submit handler validates and sends exactly this
    // snapshot.
    val clientState = viewModel.clientUiState.value

    // State for form submission
    var adding by remember { mutableStateOf(false) }

    // State for user controls errors
    var typeError by remember { mutableStateOf<String?>(null) }
    // Each error is null for "no error". They are written only by the submit handler, so an error
    // stays visible while the user edits until the next press of the button.
    var companyNameError by remember { mutableStateOf<String?>(null) }
    var firstNameError by remember { mutableStateOf<String?>(null) }
    var lastNameError by remember { mutableStateOf<String?>(null) }
    var addressError by remember { mutableStateOf<String?>(null) }
    var cityError by remember { mutableStateOf<String?>(null) }
    var stateError by remember { mutableStateOf<String?>(null) }
    var zipError by remember { mutableStateOf<String?>(null) }
    var emailError by remember { mutableStateOf<String?>(null) }

    // The Unit key runs this once when the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) {
        try {
            // Only an exception thrown out of this call reaches the catch; it is reported as a
            // toast instead of propagating.
            settingsViewModel.loadStates()
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load states!", ToastType.Error)
        }
    }

    // Re-runs on every new states list and rebuilds the options from scratch with the placeholder
    // first, e.g. a state with code "TX" and name "Texas" becomes ("TX" to "Texas"); toString()
    // converts stateCode to the String value the dropdown uses.
    LaunchedEffect(states) {
        stateOptions = listOf("" to "Choose...") + states.map { it.stateCode.toString() to it.stateName}
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
    ) {
        // The card is used only as a container, so its click does nothing.
        StandardCard(
            onClick = { /* Do nothing*/ },
            contentComposable = {
                Column {
                    // Changing the type through the view model recomposes the form and switches
                    // which name fields appear below.
                    FloatingLabeledDropDown(
                        value = clientState.type,
                        onValueChange = { viewModel.updateType(it) },
                        label = "Type",
                        options = typeOptions,
                        isError = typeError != null,
                        errorMessage = typeError
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // Nullable fields are shown as an empty string, so an unset email renders as a
                    // blank field.
                    FloatingLabeledTextField(
                        value = clientState.email ?: "",
                        onValueChange = { viewModel.updateEmail(it) },
                        label = "Email",
                        placeholder = "Email",
                        isError = (emailError != null),
                        errorMessage = emailError,
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // Only the block for the current type is shown; with the placeholder ""
                    // neither name block appears. Hidden name values stay in clientState and are
                    // still passed to addClient.
                    if (clientState.type == "Business") {
                        // Company Name
                        FloatingLabeledTextField(
                            value = clientState.companyName ?: "",
                            onValueChange = { viewModel.updateCompanyName(it) },
                            label = "Company Name",
                            placeholder = "Company Name",
                            isError = (companyNameError != null),
                            errorMessage = companyNameError
                        )

                        Spacer(modifier = Modifier.height(16.dp))
                    } else if (clientState.type == "Individual") {
                        // First Name
                        FloatingLabeledTextField(
                            value = clientState.firstName ?: "",
                            onValueChange = { viewModel.updateFirstName(it) },
                            label = "First Name",
                            placeholder = "First Name",
                            isError = (firstNameError != null),
                            errorMessage = firstNameError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // Last Name
                        FloatingLabeledTextField(
                            value = clientState.lastName ?: "",
                            onValueChange = { viewModel.updateLastName(it) },
                            label = "Last Name",
                            placeholder = "Last Name",
                            isError = (lastNameError != null),
                            errorMessage = lastNameError
                        )

                        Spacer(modifier = Modifier.height(16.dp))
                    }

                    // Address
                    FloatingLabeledTextField(
                        value = clientState.address1,
                        onValueChange = { viewModel.updateAddress1(it) },
                        label = "Address",
                        placeholder = "Address",
                        isError = (addressError != null),
                        errorMessage = addressError
                    )

                    // Address2 below has no error state and is never validated, so it may stay
                    // empty.
                    Spacer(modifier = Modifier.height(16.dp))

                    // Address2
                    FloatingLabeledTextField(
                        value = clientState.address2 ?: "",
                        onValueChange = { viewModel.updateAddress2(it) },
                        label = "Suite/Apartment/Etc",
                        placeholder = "Suite/Apartment/Etc",
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // City
                    FloatingLabeledTextField(
                        value = clientState.city,
                        onValueChange = { viewModel.updateCity(it) },
                        label = "City",
                        placeholder = "City",
                        isError = (cityError != null),
                        errorMessage = cityError
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // Until the states load, the only option is the placeholder, whose value ""
                    // fails the required state check at submit.
                    FloatingLabeledDropDown(
                        value = clientState.state,
                        onValueChange = { viewModel.updateState(it) },
                        label = "State",
                        options = stateOptions,
                        isError = (stateError != null),
                        errorMessage = stateError
                    )

                    // The numeric keyboard on the zip field is only an input hint; the value is
                    // still checked by validateZipCode when the form is submitted.
                    Spacer(modifier = Modifier.height(16.dp))

                    // Zip
                    FloatingLabeledTextField(
                        value = clientState.zip,
                        onValueChange = { viewModel.updateZip(it) },
                        label = "Zip Code",
                        placeholder = "Zip Code",
                        isError = (zipError != null),
                        errorMessage = zipError,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )

                    // Notes accept up to ten visible lines and are not validated; null becomes ""
                    // before sending.
                    Spacer(modifier = Modifier.height(16.dp))

                    // Note
                    FloatingLabeledTextField(
                        value = clientState.notes ?: "",
                        onValueChange = { viewModel.updateNotes(it) },
                        label = "Notes",
                        placeholder = "Any extra information can go here.",
                        maxLines = 10
                    )
                }
            },
            footerComposable = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Every field is validated on each press, not just the first failing one, so
                    // all errors show at once. For type "Individual" the list holds eight entries
                    // and has no "companyName" entry, so find returns null and clears any company
                    // name error left from an earlier "Business" attempt. The client is sent only
                    // if every entry is valid.
                    PrimarySubmitButton(
                        onClick = {
                            // Validation results keyed by field name; name fields only apply to their client type
                            val validations = mutableListOf<Pair<String, ValidationResult>>()
                            validations.add("type" to validateRequiredField(clientState.type, "Select a client type"))
                            if (clientState.type == "Business") {
                                // Null is checked as an empty string, so an unset company name
                                // fails like a blank one.
                                validations.add("companyName" to validateRequiredField(clientState.companyName ?: "", "Company name is required"))
                            }
                            if (clientState.type == "Individual") {
                                // First and last name are checked only for individuals; a business
                                // never gets these errors.
                                validations.add("firstName" to validateRequiredField(clientState.firstName ?: "", "First name is required"))
                                // Like the first name, a null last name is validated as "".
                                validations.add("lastName" to validateRequiredField(clientState.lastName ?: "", "Last name is required"))
                            }
                            validations.add("address" to validateRequiredField(clientState.address1, "Address is required"))
                            validations.add("city" to validateRequiredField(clientState.city, "City is required"))
                            validations.add("state" to validateRequiredField(clientState.state, "Select a state"))
                            validations.add("zip" to validateZipCode(clientState.zip))
                            validations.add("email" to validateEmail(clientState.email, "Enter a valid email address", canBeEmpty = false))

                            typeError = validations.find { it.first == "type" }?.second?.errorMessage
                            companyNameError = validations.find { it.first == "companyName" }?.second?.errorMessage
                            firstNameError = validations.find { it.first == "firstName" }?.second?.errorMessage
                            lastNameError = validations.find { it.first == "lastName" }?.second?.errorMessage
                            addressError = validations.find { it.first == "address" }?.second?.errorMessage
                            cityError = validations.find { it.first == "city" }?.second?.errorMessage
                            stateError = validations.find { it.first == "state" }?.second?.errorMessage
                            zipError = validations.find { it.first == "zip" }?.second?.errorMessage
                            emailError = validations.find { it.first == "email" }?.second?.errorMessage

                            if (validations.all { it.second.isValid }) {
                                // Drives the button's loading state; each callback sets it back to
                                // false.
                                adding = true
                                // Nullable snapshot fields are turned into "" here so the helper
                                // and the model receive only non-null strings.
                                addClient(
                                    viewModel,
                                    clientState.type,
                                    clientState.companyName ?: "",
                                    clientState.firstName ?: "",
                                    clientState.lastName ?: "",
                                    clientState.address1,
                                    clientState.address2 ?: "",
                                    clientState.city,
                                    clientState.state,
                                    clientState.zip,
                                    clientState.email ?: "",
                                    clientState.notes ?: "",
                                    onSuccess = { message ->
                                        adding = false
                                        toastViewModel.showToast(message, ToastType.Success)

                                        // Navigate to the clients page and clear the navigation history
                                        navController.navigate(RouteBuilder.clients()) {
                                            // Inclusive popUpTo removes the existing clients entry
                                            // together with everything above it, including this
                                            // form, before the new clients destination is pushed,
                                            // so Back does not return to the submitted form.
                                            popUpTo(RouteBuilder.clients()) { inclusive = true }
                                            // Keeps a second clients entry from being stacked when
                                            // the clients destination is already on top.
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
                        isLoading = adding,
                        text = "Add Client",
                        loadingText = "Adding..."
                    )
                }
            }
        )
    }

    // Get the active toasts
    val toasts = toastViewModel.toasts

    // Render the toast notifications
    ToastHost(
        toasts = toasts,
        onDismiss = { id -> toastViewModel.dismissToast(id) }
    )
}

// Function to handle adding a client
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
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // A new client always starts with these fixed id, employee and date values. None of them come
    // from the form.
    val clientData = ClientsModel(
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
        isEmployee = false,
        dateAdded = ""
    );

    // The model and both callbacks go straight to the view model; this helper returns nothing, so
    // AddClient learns the outcome only when onSuccess or onError is called.
    viewModel.addClient(
        clientData,
        onSuccess,
        onError
    )
}
