/*
 * Shows and saves an edit form for one client location. EditClientLocation asks
 * ClientLocationsViewModel to fetch the location by ID, then shows a spinner, an error text or the
 * form. EditLocationContent reads and writes the form fields through the view model's
 * locationUiState, loads the list of states, and, once the location's parent client ID is known,
 * loads the access level and the client to build the header dropdown. On save it validates the
 * fields that apply to the chosen type, fills per-field error states, and if everything passes,
 * hands a LocationsModel to the view model through saveLocation; the success and error callbacks
 * reset the saving flag and show a toast.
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.LocationsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.network.UserService
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.utils.validateZipCode
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory
import com.evrevik.portal.viewmodels.factories.UserViewModelFactory

@Composable
fun EditClientLocation(navController: NavController, locationID: String, viewModel: ClientLocationsViewModel,
    clientsViewModel: ClientsViewModel){
    // The location is read on each composition, while loading is collected as a flow, so the when
    // below switches branches as soon as the fetch finishes.
    val location = viewModel.currentLocation.value
    val loading by viewModel.loading.collectAsState()

    // Keyed on locationID, so the fetch runs once per ID rather than on every recomposition; the
    // ID must be a decimal integer string, since toInt throws otherwise.
    androidx.compose.runtime.LaunchedEffect(locationID) {
        viewModel.getLocation(locationID.toInt())
    }

    when {
        // Loading is checked before the null test, so a location that is still null during the
        // fetch shows the spinner rather than the not-found message.
        loading -> {
            // Show loading indicator while location is being fetched
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = androidx.compose.ui.Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
        // Reached only once loading is false and no location was set, for example when the fetch
        // failed or returned nothing.
        location == null -> {
            // Handle the case where location is null after loading is complete
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = androidx.compose.ui.Alignment.Center
            ) {
                Text("Location not found or failed to load", color = Color.Red)
            }
        }
        else -> {
            // The route ID is converted to Int here so the form and the saved model use the
            // numeric ID.
            EditLocationContent(navController, locationID.toInt(), viewModel, clientsViewModel)
        }
    }

}

@Composable
private fun EditLocationContent(
    navController: NavController,
    locationID: Int,
    locationViewModel: ClientLocationsViewModel,
    clientViewModel: ClientsViewModel
) {

    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so toasts
    // survive recomposition.
    val toastViewModel: ToastViewModel = viewModel()
    val context = LocalContext.current
    val preferences = remember { UserPreferences(context) }
    // The service and factory are rebuilt on each recomposition, but viewModel(factory) only uses
    // the factory when no SettingsViewModel exists yet for this owner.
    val settingsService = RetrofitClient.createService(SettingService::class.java)
    val settingsViewModelFactory = SettingsViewModelFactory(settingsService)
    val settingsViewModel: SettingsViewModel = viewModel(factory = settingsViewModelFactory)
    // Falls back to an empty string until the location state carries a parentID; the effect below
    // waits for a non-empty value, and the navigation routes are built from it.
    val clientID = locationViewModel.locationUiState.value.parentID ?: ""

    val userService = RetrofitClient.createService(UserService::class.java)
    val userViewModelFactory = UserViewModelFactory(userService, preferences)
    val userViewModel: UserViewModel = viewModel(factory = userViewModelFactory)

    val accessLevel = remember { mutableStateOf("") }
    val clientType = remember { mutableStateOf("") }
    val client = clientViewModel.currentClient.value
    val selectedView = remember { mutableStateOf("Locations") }

    // Keyed on clientID, so it runs again when parentID arrives; the access level comes back
    // through a callback into accessLevel, and the client loads into currentClient, which the next
    // effect watches.
    androidx.compose.runtime.LaunchedEffect(clientID) {
        if(clientID.isNotEmpty()){
            try {
                userViewModel.getAccessLevel { accessLevel.value = it }
                clientViewModel.getClient(clientID)

            } catch (_: Exception)  { }
        }
    }

    // Copies the loaded client's type into clientType, which, together with accessLevel, decides
    // which options the header dropdown offers.
    androidx.compose.runtime.LaunchedEffect(client) {
        client?.let { clientType.value = it.type }

    }

    // Settings states
    val states by settingsViewModel.states.collectAsState()

    // Dropdown options
    val stateOptions = remember { mutableStateOf<List<Pair<String, String>>>(listOf("" to "Choose...")) }
    // Each pair holds the stored value first and the shown label second; the leading pair is the
    // placeholder entry.
    val typeOptions = remember { mutableStateOf<List<Pair<String, String>>>(listOf("" to "Choose...", "Business" to "Business", "Individual" to "Individual")) }

    // Scroll state for the form column
    val scrollState = rememberScrollState()
    // onSave is recreated on each composition and closes over this snapshot, so it always
    // validates the values that were last drawn.
    val locationState = locationViewModel.locationUiState.value

    // Validation state
    val saving = remember { mutableStateOf(false) }
    // A null error means the field shows no message; onSave rewrites all eight on every press.
    val typeError = remember { mutableStateOf<String?>(null) }
    val companyNameError = remember { mutableStateOf<String?>(null) }
    val firstNameError = remember { mutableStateOf<String?>(null) }
    val lastNameError = remember { mutableStateOf<String?>(null) }
    val addressError = remember { mutableStateOf<String?>(null) }
    val cityError = remember { mutableStateOf<String?>(null) }
    val stateError = remember { mutableStateOf<String?>(null) }
    val zipError = remember { mutableStateOf<String?>(null) }

    // Load states on first composition
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // A failure while loading states leaves only the placeholder in the state dropdown and
        // shows an error toast.
        try {
            settingsViewModel.loadStates()
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load states!", ToastType.Error)
        }
    }

    // Map settings into options once available
    androidx.compose.runtime.LaunchedEffect(states) {
        // Rebuilt on every new states emission with the placeholder kept first; stateCode becomes
        // the stored value and stateName the label.
        stateOptions.value = listOf("" to "Choose...") + states.map { it.stateCode.toString() to it.stateName }
    }

    // Records the choice, then navigates to the matching client screen for clientID; "Tasks" opens
    // the clientView route, and an unknown option only changes the selection.
    val onOptionSelected = { option: String ->
        selectedView.value = option
        when(option){
            "Quotes" -> navController.navigate(RouteBuilder.clientQuotes(clientID))
            "Phone Numbers" -> navController.navigate(RouteBuilder.clientPhones(clientID))
            "Contacts" -> navController.navigate(RouteBuilder.clientContacts(clientID))
            "Edit" -> navController.navigate(RouteBuilder.clientEdit(clientID))
            "Notes" -> navController.navigate(RouteBuilder.clientNotes(clientID))
            "Tasks" -> navController.navigate(RouteBuilder.clientView(clientID))
            "Users" -> navController.navigate(RouteBuilder.clientUsers(clientID))
            "Work Orders" -> navController.navigate(RouteBuilder.clientWorkOrders(clientID))
            "Locations" -> navController.navigate(RouteBuilder.clientLocations(clientID))
            "Attachments" -> navController.navigate(RouteBuilder.clientAttachments(clientID))
            "Payments" -> navController.navigate(RouteBuilder.clientPayments(clientID))
            else -> {}
        }
    }

    // Example: type "Individual" with an empty lastName produces entries for type, firstName,
    // lastName, address, city, state and zip; lastNameError gets its message, companyNameError
    // becomes null because no companyName entry exists, allValid is false and nothing is sent.
    val onSave = {
        // Validate fields based on type
        val validationResults = mutableListOf<Pair<String, ValidationResult>>()
        validationResults.add("type" to validateRequiredField(locationState.type, "Select a type"))
        if (locationState.type == "Business") {
            // Company name is only checked for Business locations; a null value is checked as an
            // empty string.
            validationResults.add("companyName" to validateRequiredField(locationState.companyName ?: "", "Company name is required"))
        }
        if (locationState.type == "Individual") {
            // First and last names are only required for Individual locations.
            validationResults.add("firstName" to validateRequiredField(locationState.firstName ?: "", "First name is required"))
            validationResults.add("lastName" to validateRequiredField(locationState.lastName ?: "", "Last name is required"))
        }
        validationResults.add("address" to validateRequiredField(locationState.address1, "Address is required"))
        validationResults.add("city" to validateRequiredField(locationState.city, "City is required"))
        validationResults.add("state" to validateRequiredField(locationState.state, "Select a state"))
        validationResults.add("zip" to validateZipCode(locationState.zip))

        // Update error states
        typeError.value = validationResults.find { it.first == "type" }?.second?.errorMessage
        companyNameError.value = validationResults.find { it.first == "companyName" }?.second?.errorMessage
        firstNameError.value = validationResults.find { it.first == "firstName" }?.second?.errorMessage
        lastNameError.value = validationResults.find { it.first == "lastName" }?.second?.errorMessage
        addressError.value = validationResults.find { it.first == "address" }?.second?.errorMessage
        cityError.value = validationResults.find { it.first == "city" }?.second?.errorMessage
        stateError.value = validationResults.find { it.first == "state" }?.second?.errorMessage
        zipError.value = validationResults.find { it.first == "zip" }?.second?.errorMessage

        // Check if all validations pass
        val allValid = validationResults.all { it.second.isValid }

        if (allValid) {
            // Turns the button into its loading state; only the success or error callback turns it
            // back off.
            saving.value = true
            // Name fields that do not belong to the chosen type are sent as empty strings, so the
            // saved record only carries the names for its type.
            saveLocation(
                viewModel = locationViewModel,
                locationID = locationID,
                type = locationState.type,
                companyName = if (locationState.type == "Business") locationState.companyName ?: "" else "",
                firstName = if (locationState.type == "Individual") locationState.firstName ?: "" else "",
                lastName = if (locationState.type == "Individual") locationState.lastName ?: "" else "",
                address1 = locationState.address1,
                address2 = locationState.address2 ?: "",
                city = locationState.city,
                state = locationState.state,
                zip = locationState.zip,
                notes = locationState.notes ?: "",
                onSuccess = { message ->
                    saving.value = false
                    // Clear fields based on type
                    if (locationState.type == "Business") {
                        // After a successful save the UI state drops the name fields of the other
                        // type, using the type captured when Save was pressed; any type other than
                        // Business clears the company name.
                        locationViewModel.updateFirstName("")
                        locationViewModel.updateLastName("")
                    } else {
                        locationViewModel.updateCompanyName("")
                    }
                    toastViewModel.showToast(message, ToastType.Success)
                },
                onError = { errorMessage ->
                    saving.value = false
                    toastViewModel.showToast(
                        errorMessage,
                        ToastType.Error
                    )
                }
            )
        }
    }

    // The header dropdown sits outside the scrolling column, so it stays in place while the form
    // scrolls.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Both accessLevel and clientType start empty, so the options can change once the access
        // level and the client have loaded.
        HeaderDropdown(options = getClientViewOptions(accessLevel.value, clientType.value), selectedOption = selectedView.value, getDisplay = {it}, onOptionSelected = onOptionSelected, modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp))

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // EditLocationColumnContent returns a content lambda, which is invoked here with the
            // card's content scope as its receiver; the error and option states are passed so that
            // onSave's updates show up in the fields.
            StandardCard(
                header = { Text("Edit Location") },
                content = {
                    EditLocationColumnContent(
                        locationState = locationState,
                        viewModel = locationViewModel,
                        typeOptionsState = typeOptions,
                        typeErrorState = typeError,
                        companyNameErrorState = companyNameError,
                        firstNameErrorState = firstNameError,
                        lastNameErrorState = lastNameError,
                        addressErrorState = addressError,
                        cityErrorState = cityError,
                        stateOptionsState = stateOptions,
                        stateErrorState = stateError,
                        zipErrorState = zipError
                    )(this)
                },
                footer = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // isLoading follows the saving flag set by onSave and cleared by its
                        // callbacks.
                        PrimarySubmitButton(
                            onClick = onSave,
                            isLoading = saving.value,
                            text = "Save Location",
                            loadingText = "Saving..."
                        )

                    }
                }
            )
        }

    }

    // Toast notifications with manual dismiss
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { index ->
            toastViewModel.dismissToast(index)
        }
    )
}

/**
 * Packs the already validated and type-filtered values into a LocationsModel and passes it to the
 * view model; the outcome only arrives through onSuccess or onError.
 */
private fun saveLocation(
    viewModel: ClientLocationsViewModel,
    locationID: Int,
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
    // The location ID comes from the route, not from the UI state, so the model targets the
    // location being edited.
    val location = LocationsModel(
        locationID = locationID,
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

    // The callbacks are passed through unchanged; onSuccess receives the message that the success
    // toast shows, onError the text for the error toast.
    viewModel.saveLocation(location, onSuccess, onError)
}
