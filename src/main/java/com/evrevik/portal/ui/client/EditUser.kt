/*
 * Renders a screen for editing one user of a client. EditClientUser starts loading the viewer's
 * access level, the client and the user, and shows a spinner or an error until the user is
 * available. EditUserContent then draws a section dropdown, first name, last name and time zone
 * fields, and a save button. The fields read their values from the ClientUsersViewModel form state
 * and write edits back through its update methods. On submit the fields are validated, and
 * saveUser wraps them in an EditUserRequest for viewModel.saveUser, with the outcome shown as a
 * toast.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.request.EditUserRequest
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ClientUsersViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory

/**
 * Entry composable for the route. userID arrives as a String and is converted with toInt both when
 * loading and when building the content, so a non-numeric value throws NumberFormatException.
 */
@Composable
fun EditClientUser(
    controller: NavController,
    userID: String,
    clientID: String,
    viewModel: ClientUsersViewModel,
    clientsViewModel: ClientsViewModel,
    userViewModel: UserViewModel
) {
    val client by clientsViewModel.client.collectAsState()
    // Read as a plain value on each composition rather than collected; a null here after loading
    // ends leads to the not-found message below.
    val user = viewModel.currentUser.value
    val isLoading by viewModel.loading.collectAsState()

    // Both start empty and are passed to getClientViewOptions as they are until the access level
    // callback and the client load fill them in.
    var accessLevel by remember { mutableStateOf("") }
    var clientType by remember { mutableStateOf("") }

    // Ensures clientType is taken from the first non-null client only; later emissions of the
    // client flow do not overwrite it.
    var hasClientBeenLoaded by remember { mutableStateOf(false) }

    // Set to true once the access level callback has delivered a value.
    var hasLoadedAccessLevel by remember { mutableStateOf(false) }
    // Load all data once
    LaunchedEffect(Unit) {
        if (!hasLoadedAccessLevel) {
            // Callback-based lookup: assigning accessLevel inside the callback triggers
            // recomposition, so the header options are rebuilt with the real level.
            userViewModel.getAccessLevel { level ->
                accessLevel = level
                hasLoadedAccessLevel = true
            }
        }
        // The parent client ID is set on the users view model before the user is requested.
        viewModel.setParentID(clientID)

        // Load client
        clientsViewModel.getClient(clientID)

        // Load user
        viewModel.getUser(userID.toInt())
    }

    // Keyed on client, so the effect runs again whenever the collected client changes. The !! is
    // needed because a delegated property cannot be smart-cast after the null check.
    LaunchedEffect(client) {
        if (!hasClientBeenLoaded && client != null) {
            hasClientBeenLoaded = true
            clientType = client!!.type
        }
    }

    // Show loading
    if (isLoading) {
        // Early return while loading, so the form and its remembered state are not composed until
        // loading finishes.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }

    // If user not found
    if (user == null) {
        // Reached once loading is false but no current user is set, for example when the fetch
        // failed.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("User not found or failed to load", color = Color.Red)
        }
        return
    }

    // Call your main content
    EditUserContent(
        controller = controller,
        userID = userID.toInt(),
        clientID = clientID,
        clientType = clientType,
        accessLevel = accessLevel,
        viewModel = viewModel
    )
}

/**
 * Stateful form body. It owns the validation messages and the saving flag, and it keeps the header
 * selection, time zone options and toasts.
 */
@Composable
private fun EditUserContent(
    controller: NavController,
    userID: Int,
    clientID: String,
    clientType: String,
    accessLevel: String,
    viewModel: ClientUsersViewModel
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so toasts
    // survive recomposition.
    val toastViewModel: ToastViewModel = viewModel()

    // A service is created on every composition, but the factory is only consulted when the
    // SettingsViewModel does not yet exist for this owner.
    val service = RetrofitClient.createService(SettingService::class.java)
    val settingsViewModel: SettingsViewModel = viewModel(
        factory = SettingsViewModelFactory(service)
    )
    val timeZones by settingsViewModel.timeZones.collectAsState()
    // Pairs are value to label. The single empty-value placeholder gives the dropdown one entry
    // before time zones arrive.
    var timeZoneOptions by remember { mutableStateOf<List<Pair<String, String>>>(listOf("" to "Choose...")) }

    // Starts on "Users" because this screen belongs to the users section.
    var selectedOption by remember { mutableStateOf("Users") }
    // Current form state, read once per composition
    val userUiState = viewModel.userUiState.value
    val scrollState = rememberScrollState()
    // Drives the button's loading label. It is set true right before saving and reset in both the
    // success and error callbacks.
    var isSaving by remember { mutableStateOf(false) }

    // Field-level validation messages
    var firstNameError by remember { mutableStateOf<String?>(null) }
    // A null message means no error is shown. Messages are set only when Save is pressed.
    var lastNameError by remember { mutableStateOf<String?>(null) }
    var timeZoneError by remember { mutableStateOf<String?>(null) }

    // Load time zones
    LaunchedEffect(Unit) {
        // An exception thrown by loadTimeZones becomes an error toast instead of escaping the
        // effect.
        try {
            settingsViewModel.loadTimeZones()
        } catch (e: Exception) {
            toastViewModel.showToast(
                message = "Failed to load time zones!",
                type = ToastType.Error
            )
        }
    }

    // Rebuilds the options whenever the time zone list changes. For example, an entry with value
    // "A" and text "B" becomes the pair ("A", "B"), and an empty list falls back to the
    // placeholder.
    LaunchedEffect(timeZones) {
        timeZoneOptions = if (timeZones.isNotEmpty()) {
            timeZones.map { it.value to it.text }
        } else {
            listOf("" to "Choose...")
        }
    }

    // The header stays fixed at the top while the inner column below it scrolls.
    Column(modifier = Modifier.fillMaxSize()) {

        // Options depend on accessLevel and clientType, so the list can change once both load.
        // Labels are matched by exact string: a label missing from the when only updates
        // selectedOption, and "Tasks" goes to the clientView route.
        HeaderDropdown(
            selectedOption = selectedOption,
            options = getClientViewOptions(accessLevel, clientType),
            itemLabel = { it },
            onOptionSelected = { option ->
                selectedOption = option
                when (option) {
                    "Quotes" -> { controller.navigate(
                        RouteBuilder.clientQuotes(clientID)
                    ) }
                    "Phone Numbers" ->{ controller.navigate(
                        RouteBuilder.clientPhones(clientID)
                    ) }
                    "Contacts" -> { controller.navigate(
                        RouteBuilder.clientContacts(clientID)
                    ) }
                    "Edit" -> { controller.navigate(
                        RouteBuilder.clientEdit(clientID)
                    ) }
                    "Notes" -> { controller.navigate(
                        RouteBuilder.clientNotes(clientID)
                    ) }
                    "Tasks" -> { controller.navigate(
                        RouteBuilder.clientView(clientID)
                    ) }
                    "Users" -> { controller.navigate(
                        RouteBuilder.clientUsers(clientID)
                    ) }
                    "Work Orders" -> { controller.navigate(
                        RouteBuilder.clientWorkOrders(clientID)
                    ) }
                    "Locations" -> { controller.navigate(
                        RouteBuilder.clientLocations(clientID)
                    ) }
                    "Attachments" -> { controller.navigate(
                        RouteBuilder.clientAttachments(clientID)
                    ) }
                    "Payments" -> { controller.navigate(
                        RouteBuilder.clientPayments(clientID)
                    ) }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp)
        )
        // Only this column scrolls, so long forms do not push the header off screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            // --- FIELDS CONTENT ---
            StandardCard(
                header = {
                    Text("Edit User")
                },
                content = {
                    Column {
                        // The field shows the ViewModel's form state and sends each edit back
                        // through updateFirstName instead of holding local text.
                        FloatingLabeledTextField(
                            value = userUiState.firstName,
                            onValueChange = { viewModel.updateFirstName(it) },
                            label = "First Name",
                            placeholder = "Enter a first name",
                            isError = firstNameError != null,
                            errorMessage = firstNameError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        FloatingLabeledTextField(
                            value = userUiState.lastName,
                            onValueChange = { viewModel.updateLastName(it) },
                            label = "Last Name",
                            placeholder = "Enter a last name",
                            isError = lastNameError != null,
                            errorMessage = lastNameError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // The value is the first element of an option pair, so the stored time
                        // zone is the option value and not its label.
                        FloatingLabeledDropDown(
                            value = userUiState.timeZone,
                            onValueChange = { viewModel.updateTimeZone(it) },
                            label = "Time Zone",
                            placeholder = "Select a time zone",
                            options = timeZoneOptions,
                            isError = timeZoneError != null,
                            errorMessage = timeZoneError
                        )
                    }
                },
                footer = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Validates all three fields before saving. Each error is replaced by the
                        // new result, so a null clears a stale message. For example, a blank first
                        // name sets "First Name is required", allValid becomes false, and no
                        // request is sent. The access level comes from userUiState, not from the
                        // viewer's accessLevel parameter.
                        PrimarySubmitButton(
                            onClick = {
                                val validations = listOf(
                                    "firstName" to validateRequiredField(userUiState.firstName, "First Name is required"),
                                    "lastName" to validateRequiredField(userUiState.lastName, "Last Name is required"),
                                    "timeZone" to validateRequiredField(userUiState.timeZone, "Select a Time Zone")
                                )

                                firstNameError = validations.find { it.first == "firstName" }?.second?.errorMessage
                                lastNameError = validations.find { it.first == "lastName" }?.second?.errorMessage
                                timeZoneError = validations.find { it.first == "timeZone" }?.second?.errorMessage

                                val allValid = validations.all { it.second.isValid }
                                if (!allValid) return@PrimarySubmitButton

                                // Save user
                                isSaving = true
                                saveUser(
                                    viewModel = viewModel,
                                    userID = userID,
                                    firstName = userUiState.firstName,
                                    lastName = userUiState.lastName,
                                    timeZone = userUiState.timeZone,
                                    accessLevel = userUiState.accessLevel,
                                    onSuccess = { updatedUser ->
                                        isSaving = false
                                        toastViewModel.showToast(
                                            message = updatedUser,
                                            type = ToastType.Success
                                        )
                                    },
                                    onError = { errorMessage ->
                                        isSaving = false
                                        toastViewModel.showToast(
                                            message = errorMessage,
                                            type = ToastType.Error
                                        )
                                    }
                                )
                            },
                            isLoading = isSaving,
                            label = "Save User",
                            loadingLabel = "Saving..."
                        )
                    }
                }
            )
        }
    }

    // Show toast notifications
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

/**
 * Builds the request from the validated values and passes both callbacks unchanged to the
 * ViewModel. The success callback receives a String, which the caller shows as the toast text.
 */
private fun saveUser(
    viewModel: ClientUsersViewModel,
    userID: Int,
    firstName: String,
    lastName: String,
    timeZone: String,
    accessLevel: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    val request = EditUserRequest(
        userID = userID,
        firstName = firstName,
        lastName = lastName,
        timeZone = timeZone,
        accessLevel = accessLevel
    )

    // Saving and reporting are left to ClientUsersViewModel.saveUser, which must invoke exactly
    // one callback for isSaving to be reset.
    viewModel.saveUser(request, onSuccess, onError)
}
