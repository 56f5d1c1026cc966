/*
 * Shows a form for adding a location under the client given by clientID, and submits it through
 * ClientLocationsViewModel. Field values live in the view model's locationUiState: each input
 * reads from it and writes back through an update call, while error messages and the loading flag
 * are local remembered state. The state dropdown is filled from SettingsViewModel, which is loaded
 * once when the screen is first composed. On submit, the required fields are checked, per-field
 * errors are set, and the private addLocation helper runs only if every check passes. On success
 * the screen shows a toast and navigates to the locations list; on failure it shows an error
 * toast.
 */
package com.evrevik.portal.ui.locations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.LocationsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory

/**
 * Form screen for one new location; clientID becomes the parentID of the created record, and
 * viewModel holds the form's field values.
 */
@Composable
fun AddLocation(
    navController: NavController,
    clientID: String,
    viewModel: ClientLocationsViewModel
) {
    // Toast state comes from a view model so that both the load failure and the submit callbacks
    // can post messages to the single ToastHost at the bottom.
    val toastViewModel: ToastViewModel = viewModel()
    // The SettingService is built here and given to a factory, because SettingsViewModel takes it
    // as a constructor argument and the default viewModel() call has no way to supply it.
    val settingService = RetrofitClient.createService(SettingService::class.java)
    val settingsViewModelFactory = SettingsViewModelFactory(settingService)
    val settingsViewModel: SettingsViewModel = viewModel(factory = settingsViewModelFactory)

    // Each new states list recomposes the screen and triggers the LaunchedEffect below, which
    // rebuilds the state dropdown options.
    val states by settingsViewModel.states.collectAsState()

    // Keyed on Unit, so the states load runs once when the composable enters composition and not
    // on every recomposition.
    LaunchedEffect(Unit) {
        try {
            settingsViewModel.loadStates()
        } catch (e: Exception) {
            // Only an exception thrown directly by loadStates() reaches this catch; the form stays
            // usable, but the state dropdown keeps only its placeholder.
            toastViewModel.showToast("Failed to load states!", ToastType.Error)
        }
    }

    // Starts with only the placeholder entry so the dropdown can render before the states arrive.
    var stateOptions by remember { mutableStateOf(listOf("" to "Choose...")) }
    // The keys "Business" and "Individual" must match exactly the strings compared later to choose
    // the name fields, the validation rules and the values sent.
    var typeOptions by remember {
        mutableStateOf(listOf("" to "Choose...", "Business" to "Business", "Individual" to "Individual"))
    }

    // Rebuilds the options whenever states changes. The placeholder is kept first, and each state
    // becomes a pair of its code as a string and its name. For example, code "OH" with name "Ohio"
    // gives ("OH", "Ohio"), so "OH" is what updateState stores.
    LaunchedEffect(states) {
        stateOptions = listOf("" to "Choose...") + states.map { it.stateCode.toString() to it.stateName }
    }

    val scrollState = rememberScrollState()
    // A snapshot of the form fields taken at this composition. The click handler and callbacks
    // below capture this same object, so they see the values from the last recomposition.
    val state = viewModel.locationUiState.value

    // Loading State
    var adding by remember { mutableStateOf(false) }

    // Validation
    var typeError by remember { mutableStateOf<String?>(null) }
    // Each error is null until a submit attempt. A non-null value both marks its field as an error
    // and supplies the text shown under it.
    var companyNameError by remember { mutableStateOf<String?>(null) }
    var firstNameError by remember { mutableStateOf<String?>(null) }
    var lastNameError by remember { mutableStateOf<String?>(null) }
    var addressError by remember { mutableStateOf<String?>(null) }
    var cityError by remember { mutableStateOf<String?>(null) }
    var stateError by remember { mutableStateOf<String?>(null) }
    var zipError by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The card holds the fields in its content slot and the submit button in its footer.
        StandardCard(
            header = {
                Text(text = "Add Location")
            },
            content = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {

                    // The type chosen here decides which name fields appear below and which of
                    // them are validated and sent.
                    FloatingLabeledDropDown(
                        label = "Type",
                        selectedKey = state.type,
                        onKeySelected = { viewModel.updateType(it) },
                        options = typeOptions,
                        isError = typeError != null,
                        errorMessage = typeError
                    )

                    // Company name appears only for "Business", and first and last name only for
                    // "Individual". While the placeholder is selected, no name fields are shown.
                    if (state.type == "Business") {
                        FloatingLabeledTextField(
                            value = state.companyName ?: "",
                            onValueChange = { viewModel.updateCompanyName(it) },
                            label = "Company Name",
                            placeholder = "Company Name",
                            isError = companyNameError != null,
                            errorMessage = companyNameError
                        )
                    } else if (state.type == "Individual") {
                        FloatingLabeledTextField(
                            value = state.firstName ?: "",
                            onValueChange = { viewModel.updateFirstName(it) },
                            label = "First Name",
                            placeholder = "First Name",
                            isError = firstNameError != null,
                            errorMessage = firstNameError
                        )
                        FloatingLabeledTextField(
                            value = state.lastName ?: "",
                            onValueChange = { viewModel.updateLastName(it) },
                            label = "Last Name",
                            placeholder = "Last Name",
                            isError = lastNameError != null,
                            errorMessage = lastNameError
                        )
                    }

                    // address1 is used directly, without the null fallback that the optional
                    // fields get.
                    FloatingLabeledTextField(
                        value = state.address1,
                        onValueChange = { viewModel.updateAddress1(it) },
                        label = "Address",
                        placeholder = "Address",
                        isError = addressError != null,
                        errorMessage = addressError
                    )

                    // An optional field: it has no error binding and is not validated on submit.
                    FloatingLabeledTextField(
                        value = state.address2 ?: "",
                        onValueChange = { viewModel.updateAddress2(it) },
                        label = "Suite/Apartment/Etc",
                        placeholder = "Suite/Apartment/Etc"
                    )

                    FloatingLabeledTextField(
                        value = state.city,
                        onValueChange = { viewModel.updateCity(it) },
                        label = "City",
                        placeholder = "City",
                        isError = cityError != null,
                        errorMessage = cityError
                    )

                    // The selected key is a state code string from stateOptions, not the state's
                    // display name.
                    FloatingLabeledDropDown(
                        label = "State",
                        selectedKey = state.state,
                        onKeySelected = { viewModel.updateState(it) },
                        options = stateOptions,
                        isError = stateError != null,
                        errorMessage = stateError
                    )

                    // The numeric keyboard is only an input hint. No format or length check is
                    // done here beyond the required-field check.
                    FloatingLabeledTextField(
                        value = state.zip,
                        onValueChange = { viewModel.updateZip(it) },
                        label = "Zip Code",
                        placeholder = "Zip Code",
                        isError = zipError != null,
                        errorMessage = zipError,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number
                        )
                    )

                    // Optional free text, allowed up to ten lines and not validated.
                    FloatingLabeledTextField(
                        value = state.notes ?: "",
                        onValueChange = { viewModel.updateNotes(it) },
                        label = "Notes",
                        placeholder = "Any extra information can go here.",
                        maxLines = 10
                    )

                }
            },
            footer = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each field's result is stored under a string key. Every error variable is
                    // then set by looking up its key, so a field whose check was not added (such
                    // as the name fields of the other type) gets a null error, which clears any
                    // message left from an earlier attempt.
                    PrimarySubmitButton(
                        onClick = {
                            val results = mutableListOf<Pair<String, ValidationResult>>()
                            results.add("type" to validateRequiredField(state.type, "Select a type"))
                            if (state.type == "Business") {
                                // Company name is required only for a Business location, and a
                                // null value is checked as "".
                                results.add(
                                    "companyName" to validateRequiredField(
                                        state.companyName ?: "",
                                        "Company name is required"
                                    )
                                )
                            }
                            if (state.type == "Individual") {
                                // First and last name are each required only for an Individual
                                // location.
                                results.add(
                                    "firstName" to validateRequiredField(
                                        state.firstName ?: "",
                                        "First name is required"
                                    )
                                )
                                results.add(
                                    "lastName" to validateRequiredField(
                                        state.lastName ?: "",
                                        "Last name is required"
                                    )
                                )
                            }
                            results.add("address" to validateRequiredField(state.address1, "Address is required"))
                            results.add("city" to validateRequiredField(state.city, "City is required"))
                            results.add("state" to validateRequiredField(state.state, "Select a state"))
                            results.add("zip" to validateRequiredField(state.zip, "Zip Code is required"))

                            typeError = results.find { it.first == "type" }?.second?.errorMessage
                            companyNameError = results.find { it.first == "companyName" }?.second?.errorMessage
                            firstNameError = results.find { it.first == "firstName" }?.second?.errorMessage
                            lastNameError = results.find { it.first == "lastName" }?.second?.errorMessage
                            addressError = results.find { it.first == "address" }?.second?.errorMessage
                            cityError = results.find { it.first == "city" }?.second?.errorMessage
                            stateError = results.find { it.first == "state" }?.second?.errorMessage
                            zipError = results.find { it.first == "zip" }?.second?.errorMessage

                            if (results.all { it.second.isValid }) {
                                // Set before the call so the button shows "Adding..."; both
                                // onSuccess and onError reset it.
                                adding = true
                                // Name fields that do not belong to the chosen type are sent as
                                // "". For example, a Business entry that still holds firstName
                                // "Ann" from an earlier Individual choice sends firstName "" and
                                // only its companyName.
                                addLocation(
                                    viewModel = viewModel,
                                    parentID = clientID,
                                    type = state.type,
                                    companyName = if (state.type == "Business") state.companyName ?: "" else "",
                                    firstName = if (state.type == "Individual") state.firstName ?: "" else "",
                                    lastName = if (state.type == "Individual") state.lastName ?: "" else "",
                                    address1 = state.address1,
                                    address2 = state.address2 ?: "",
                                    city = state.city,
                                    state = state.state,
                                    zip = state.zip,
                                    notes = state.notes ?: "",
                                    onSuccess = { message ->
                                        adding = false
                                        // Reset the appropriate field based on type
                                        if (state.type == "Business") {
                                            // After a successful add, the name fields of the type
                                            // not submitted are cleared in the view model. This
                                            // uses the state captured when the button was clicked.
                                            viewModel.updateFirstName("")
                                            viewModel.updateLastName("")
                                        } else {
                                            viewModel.updateCompanyName("")
                                        }
                                        toastViewModel.showToast(message, ToastType.Success)
                                        navController.navigate(RouteBuilder.locations()) {
                                            // Removes the create-location route from the back
                                            // stack, so pressing back from the list does not
                                            // reopen the filled form. launchSingleTop avoids
                                            // stacking a second copy of the list if it is already
                                            // on top.
                                            popUpTo(RouteBuilder.createLocation(clientID)) { inclusive = true }
                                            launchSingleTop = true
                                        }
                                    },
                                    onError = { errorMessage ->
                                        adding = false
                                        toastViewModel.showToast(errorMessage, ToastType.Error)
                                    }
                                )
                            }
                        },
                        isLoading = adding,
                        text = "Add Location",
                        loadingText = "Adding..."
                    )
                }
            }
        )
    }

    // Placed after the Column in the same composable, so toasts are drawn over the form.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismissToast = { toastViewModel.dismissToast(it) }
    )
}

/**
 * Collects the checked values into a LocationsModel and hands it to the view model together with
 * the callbacks. The caller has already replaced nulls and the other type's names with "".
 */
private fun addLocation(
    viewModel: ClientLocationsViewModel,
    parentID: String,
    type: String,
    companyName: String,
    firstName: String,
    lastName: String,
    address1: String,
    address2: String,
    city: String,
    state: String,
    zip: String,
    notes: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // locationID is 0 because the record is new; parentID links it to the client it is added
    // under.
    val location = LocationsModel(
        locationID = 0,
        parentID = parentID,
        type = type,
        companyName = companyName,
        firstName = firstName,
        lastName = lastName,
        address1 = address1,
        address2 = address2,
        city = city,
        state = state,
        zip = zip,
        notes = notes
    )
    // The view model performs the add and reports the outcome through onSuccess or onError with a
    // message string, and the screen shows that message as a toast.
    viewModel.addLocation(location, onSuccess, onError)
}
