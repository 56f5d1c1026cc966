/*
 * Renders the add-user screen for a parent ID and submits a new user through UserViewModel.
 * AddUser asks ClientsViewModel to load the client for parentID and UserViewModel for the caller's
 * access level. It then shows a spinner while UserViewModel reports loading, an error text when no
 * current client is set, and the form otherwise. AddUserContent loads time zones and copies the
 * client's names and email into the form state held by UserViewModel. On submit it validates all
 * five fields, checks that the email is unused, and only then calls addUser. Success shows a toast
 * and navigates to the users route, while failures show an error toast.
 */
package com.evrevik.portal.ui.users

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.NewUserModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getAccessLevelOptions
import com.evrevik.portal.utils.validateEmail
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory
import kotlinx.coroutines.launch

/**
 * The branches are tested in order, so loading wins over a missing client: while the view model is
 * loading, the spinner shows even if currentClient is still null.
 */
@Composable
fun AddUser(
    navController: NavController,
    parentID: String,
    viewModel: UserViewModel,
    clientViewModel: ClientsViewModel
) {
    // Read through .value rather than collected, unlike loading; the null test below uses this
    // value as of the current recomposition.
    val client = clientViewModel.currentClient.value
    val loading by viewModel.loading.collectAsState()
    // State for current user access level
    var accessLevel by remember { mutableStateOf("") }

    // Keyed on parentID, so the client is fetched again only when the screen is composed with a
    // different parent ID, not on every recomposition.
    LaunchedEffect(parentID) {
        clientViewModel.getClient(parentID)
    }

    // Load the user's actual access level
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once while AddUser stays in composition. Until the callback
        // fires, accessLevel stays empty and is passed down that way to build the access level
        // options.
        viewModel.getAccessLevel { userAccessLevel ->
            // Store the user's access level for filtering other users
            accessLevel = userAccessLevel
        }
    }

    when {
        loading -> Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
        client == null -> Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text("User not found or failed to load", color = Color.Red)
        }
        else -> AddUserContent(navController, parentID, accessLevel, viewModel, clientViewModel)
    }
}

/**
 * Holds the form, its per-field error messages and the submit flow. Field values live in
 * UserViewModel's userUiState, while error and adding flags live in local remembered state and
 * reset when the composable leaves composition.
 */
@Composable
private fun AddUserContent(
    navController: NavController,
    parentID: String,
    accessLevel: String,
    viewModel: UserViewModel,
    clientViewModel: ClientsViewModel
) {
    // viewModel() with no key returns the instance already held by the current
    // ViewModelStoreOwner, so toasts are not lost on recomposition.
    val toastViewModel: ToastViewModel = viewModel()

    // Create SettingsViewModel with injected dependencies
    val service = RetrofitClient.createService(SettingService::class.java)
    // The factory is consulted only when no SettingsViewModel exists yet for this owner; later
    // recompositions get the same instance back.
    val settingsViewModel: SettingsViewModel = viewModel(
        factory = SettingsViewModelFactory(service)
    )
    val timeZones by settingsViewModel.timeZones.collectAsState()
    
    // Build select options from timeZones StateFlow
    var timeZoneOptions by remember { mutableStateOf<List<Pair<String, String>>>(listOf("" to "Choose...")) }

    // Compute access level options based on the user's access level
    val accessLevelOptions = listOf("" to "Choose...") + getAccessLevelOptions(accessLevel)
    
    // creds is a snapshot read at each recomposition, and the submit lambda below validates and
    // sends the values captured in it.
    val creds = viewModel.userUiState.value
    val client by clientViewModel.client.collectAsState()
    // Drives the submit button's loading text; it is set true when the coroutine starts and back
    // to false on each exit path below.
    var adding by remember { mutableStateOf(false) }
    // A null error means the field shows no error; these are only changed by a submit click or the
    // email-exists check.
    var firstNameError by remember { mutableStateOf<String?>(null) }
    var lastNameError by remember { mutableStateOf<String?>(null) }
    var emailError by remember { mutableStateOf<String?>(null) }
    var timeZoneError by remember { mutableStateOf<String?>(null) }
    var accessLevelError by remember { mutableStateOf<String?>(null) }
    // Coroutines launched from this scope are cancelled when AddUserContent leaves composition.
    val scope = rememberCoroutineScope()

    // Load time zones when screen is displayed
    LaunchedEffect(Unit) {
        // Only an exception thrown out of loadTimeZones itself reaches this catch and becomes a
        // toast.
        try {
            settingsViewModel.loadTimeZones()
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load time zones!", ToastType.Error)
        }
    }

    // Update timeZoneOptions when timeZones StateFlow changes
    LaunchedEffect(timeZones) {
        // The empty placeholder stays first, and each entry maps to value-to-text, so a time zone
        // with value A and text B becomes the option ("A", "B"): A is stored in the form, B is
        // shown.
        timeZoneOptions = listOf("" to "Choose...") + timeZones.map { it.value to it.text }
    }

    // Prefill form with client data
    LaunchedEffect(client) {
        // Runs each time client changes; a null client is skipped, and a null name or email
        // becomes an empty string, which then fails the required-field checks on submit. Any text
        // typed before client emits is overwritten.
        client?.let {
            viewModel.updateFirstName(it.firstName ?: "")
            viewModel.updateLastName(it.lastName ?: "")
            viewModel.updateEmail(it.email ?: "")
        }
    }
    
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        StandardCard(
            headerRight = { },
            body = {

                Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {

                    // First Name
                    FloatingLabeledTextField(
                        value = creds.firstName,
                        onValueChange = { viewModel.updateFirstName(it) },
                        label = "First Name",
                        placeholder = "First Name",
                        isError = firstNameError != null,
                        errorMessage = firstNameError
                    )

                    // Last Name
                    FloatingLabeledTextField(
                        value = creds.lastName,
                        onValueChange = { viewModel.updateLastName(it) },
                        label = "Last Name",
                        placeholder = "Last Name",
                        isError = lastNameError != null,
                        errorMessage = lastNameError
                    )

                    // Email
                    FloatingLabeledTextField(
                        value = creds.email,
                        onValueChange = { viewModel.updateEmail(it) },
                        label = "Email",
                        placeholder = "Email Address",
                        isError = emailError != null,
                        errorMessage = emailError
                    )

                    // Time Zone
                    FloatingLabeledDropDown(
                        value = creds.timeZone,
                        onValueChange = { viewModel.updateTimeZone(it) },
                        label = "Time Zone",
                        placeholder = "Select a time zone",
                        options = timeZoneOptions,
                        isError = timeZoneError != null,
                        errorMessage = timeZoneError,
                    )

                    // Access Level
                    FloatingLabeledDropDown(
                        value = creds.accessLevel,
                        onValueChange = { viewModel.updateAccessLevel(it) },
                        label = "Access Level",
                        options = accessLevelOptions,
                        isError = accessLevelError != null,
                        errorMessage = accessLevelError
                    )
                }
            },
            footer = {

                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // All five checks run on every click, so every error state is replaced at once
                    // with the errorMessage of its field's result. Submission goes ahead only when
                    // every result reports isValid.
                    PrimarySubmitButton(
                        onClick = {
                            val validations = listOf(
                                "firstName" to validateRequiredField(creds.firstName, "First name is required"),
                                "lastName" to validateRequiredField(creds.lastName, "Last name is required"),
                                "email" to validateEmail(creds.email, "Email is required"),
                                "timeZone" to validateRequiredField(creds.timeZone, "Time zone is required"),
                                "accessLevel" to validateRequiredField(creds.accessLevel, "Access level is required")
                            )

                            firstNameError = validations.find { it.first == "firstName" }?.second?.errorMessage
                            lastNameError = validations.find { it.first == "lastName" }?.second?.errorMessage
                            emailError = validations.find { it.first == "email" }?.second?.errorMessage
                            timeZoneError = validations.find { it.first == "timeZone" }?.second?.errorMessage
                            accessLevelError = validations.find { it.first == "accessLevel" }?.second?.errorMessage

                            val isValid = validations.all { it.second.isValid }

                            if (isValid) {
                                // adding is set before the suspending email check, so the button
                                // shows the loading text while it runs.
                                scope.launch {
                                    adding = true
                                    try {
                                        // EMAIL CHECKING
                                        val emailExists = viewModel.checkEmailExists(creds.email)
                                        // A taken email stops here before addUser is called; the
                                        // error shows under the email field and the typed values
                                        // stay in the form.
                                        if (emailExists) {
                                            adding = false
                                            emailError = "Email already exists"
                                            return@launch
                                        }

                                        // The outcome arrives through the callbacks, each of which
                                        // clears adding itself, since the coroutine does not wait
                                        // for a result here.
                                        addUser(viewModel, parentID, creds.firstName, creds.lastName, creds.email, creds.timeZone, creds.accessLevel,
                                            onSuccess = {
                                                adding = false
                                                toastViewModel.showToast(it, ToastType.Success)

                                                navController.navigate(RouteBuilder.users()) {
                                                    // Popping up to the users route inclusive removes
                                                    // its existing entry and everything above it,
                                                    // including this form. A single fresh users entry is
                                                    // then pushed, so Back does not return to the form.
                                                    popUpTo(RouteBuilder.users()) { inclusive = true }
                                                }
                                            },
                                            onError = {
                                                adding = false
                                                toastViewModel.showToast(it, ToastType.Error)
                                            }
                                        )
                                    } catch (e: Exception) {
                                        // Any exception thrown synchronously here, from
                                        // checkEmailExists or the addUser call, ends up with this
                                        // toast. Its text names the email check whichever call
                                        // failed.
                                        adding = false
                                        toastViewModel.showToast("Failed to check email!", ToastType.Error)
                                    }
                                }
                            }
                        },
                        isLoading = adding,
                        text = "Add User",
                        loadingText = "Adding..."
                    )
                }
            }
        )
    }

    // Render toasts
    val toasts = toastViewModel.toasts
    // toasts comes from the shared ToastViewModel, and dismissing one is routed back to it by
    // value.
    ToastHost(
        toasts = toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

/**
 * Packs the form values into a NewUserModel and hands it to UserViewModel.addUser; the result is
 * reported only through onSuccess or onError, each given a message string.
 */
private fun addUser(
    viewModel: UserViewModel,
    parentID: String,
    firstName: String,
    lastName: String,
    email: String,
    timeZone: String,
    accessLevel: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // The form collects no password, so password and salt are sent as empty strings: the server
    // then mails the new user a temporary password to change at the first sign-in.
    val newUser = NewUserModel(
        parentID = parentID,
        firstName = firstName,
        lastName = lastName,
        email = email,
        password = "",
        passwordSalt = "",
        timeZone = timeZone,
        accessLevel = accessLevel
    )
    // Both callbacks are passed through unchanged, so the caller's handlers receive the view
    // model's message text.
    viewModel.addUser(newUser, onSuccess, onError)
}
