/*
 * Shows a form that registers a user account under an existing client identified by clientID.
 * RegisterExisting loads that client through ClientsViewModel and shows a spinner, an error text
 * or RegisterExistingContent. The content copies the client's name and email into UserViewModel,
 * fills a time-zone dropdown from SettingsViewModel and checks every field locally when Register
 * is pressed. Only if every check passes does addUser build a RegisterUserModel and pass it to
 * UserViewModel.registerUser, whose callbacks either navigate to login or show the error above the
 * form. Field values live in UserViewModel, while error messages and the busy flag are remembered
 * state of the composable.
 */
package com.evrevik.portal.ui.account

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel as composeViewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.RegisterUserModel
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
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory

/**
 * Picks one of three screens: loading has priority, so the spinner shows even while an older
 * client is still set, and the form appears only once loading is false and a client is present.
 */
@Composable
fun RegisterExisting(
    navController: NavController,
    clientID: String,
    viewModel: ClientsViewModel,
    userViewModel: UserViewModel
) {
    // Read directly rather than collected; the null check further down depends on this value.
    val currentClient = viewModel.currentClient.value
    // Collected so the screen switches between spinner and content as the view model toggles its
    // loading flow.
    val loading by viewModel.loading.collectAsState()

    // Fetch the client whenever the client ID changes; failures are ignored
    LaunchedEffect(clientID) {
        // A failed fetch leaves currentClient as it was, so a null client then falls through to
        // the not-found message.
        try {
            viewModel.getClient(clientID)
        } catch (_: Exception) {
        }
    }

    if (loading) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    } else if (currentClient == null) {
        // Also covers a fetch that finished without producing a client.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Account not found or failed to load", color = Color.Red)
        }
    } else {
        RegisterExistingContent(
            navController = navController,
            clientID = clientID,
            viewModel = viewModel,
            userViewModel = userViewModel
        )
    }
}

/**
 * Holds the editable form; it assumes the client was already loaded by RegisterExisting, since it
 * reads clientUiState without fetching anything itself.
 */
@Composable
fun RegisterExistingContent(
    navController: NavController,
    clientID: String,
    viewModel: ClientsViewModel,
    userViewModel: UserViewModel
) {
    val toastViewModel: ToastViewModel = composeViewModel()
    // A service is created on every recomposition, but composeViewModel uses the factory only when
    // no SettingsViewModel exists yet in the current owner's store.
    val service = RetrofitClient.createService(SettingService::class.java)
    val settingsViewModel: SettingsViewModel = composeViewModel(factory = SettingsViewModelFactory(service))
    // Read on each recomposition; the LaunchedEffect keyed on it below copies its fields into the
    // user view model.
    val clientState = viewModel.clientUiState.value

    val userState = userViewModel.userUiState.value
    val timezones by settingsViewModel.timeZones.collectAsState()
    // Starts with a single "Choose..." entry so the dropdown has an option before the time zones
    // arrive.
    var timeZoneOptions by remember {
        mutableStateOf<List<Pair<String, String>>>(listOf("" to "Choose..."))
    }
    // True from the moment a valid submission starts until either callback runs; it drives the
    // button's processing text.
    var isRegistering by remember { mutableStateOf(false) }

    // Each error is null when its field is fine; a non-null message both marks the field as
    // invalid and becomes its supporting text.
    var firstNameError by remember { mutableStateOf<String?>(null) }
    var lastNameError by remember { mutableStateOf<String?>(null) }
    var emailError by remember { mutableStateOf<String?>(null) }
    var passwordError by remember { mutableStateOf<String?>(null) }
    var confirmPasswordError by remember { mutableStateOf<String?>(null) }
    var timeZoneError by remember { mutableStateOf<String?>(null) }
    // Holds the server-side failure from registerUser, shown above the form rather than under a
    // field.
    var submitError by remember { mutableStateOf<String?>(null) }

    // Runs once per composition entry; a thrown load failure is shown as an error toast instead of
    // breaking the screen.
    LaunchedEffect(Unit) {
        try {
            settingsViewModel.loadTimeZones()
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load time zones!", ToastType.Error)
        }
    }

    // Rebuilt whenever the loaded list changes, keeping the "Choose..." entry first and then
    // appending each zone as a value-to-text pair.
    LaunchedEffect(timezones) {
        timeZoneOptions = listOf("" to "Choose...") + timezones.map { it.value to it.text }
    }

    // Sync user VM with client values when client VM updates
    LaunchedEffect(clientState) {
        // Null client fields become empty strings; any change to clientState overwrites what the
        // user typed into these three fields.
        userViewModel.updateFirstName(clientState.firstName ?: "")
        userViewModel.updateLastName(clientState.lastName ?: "")
        userViewModel.updateEmail(clientState.email ?: "")
    }

    // UI layout + fields; they scroll, being taller than a phone's screen under the logo.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("Register New Account", style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold), modifier = Modifier.padding(bottom = 24.dp))
        // Shown only after a failed registerUser call; it stays until submitError is set again.
        submitError?.let {
            Text(it, color = Color.Red, modifier = Modifier.padding(bottom = 8.dp))
            Spacer(modifier = Modifier.height(32.dp))
        }
        FloatingLabeledTextField(
            label = "First Name",
            placeholder = "First Name",
            value = userState.firstName,
            onValueChange = { userViewModel.updateFirstName(it) },
            isError = firstNameError != null,
            supportingText = firstNameError
        )
        Spacer(Modifier.height(12.dp))
        FloatingLabeledTextField(
            label = "Last Name",
            placeholder = "Last Name",
            value = userState.lastName,
            onValueChange = { userViewModel.updateLastName(it) },
            isError = lastNameError != null,
            supportingText = lastNameError
        )
        Spacer(Modifier.height(12.dp))
        FloatingLabeledTextField(
            label = "Email",
            placeholder = "Email",
            value = userState.email,
            onValueChange = { userViewModel.updateEmail(it) },
            isError = emailError != null,
            supportingText = emailError
        )
        Spacer(Modifier.height(12.dp))
        // A null password in the view model is shown as an empty field.
        FloatingLabeledTextField(
            label = "Password",
            placeholder = "Password",
            value = userState.password ?: "",
            onValueChange = { userViewModel.updatePassword(it) },
            isError = passwordError != null,
            supportingText = passwordError,
            isPassword = true
        )
        Spacer(Modifier.height(12.dp))
        FloatingLabeledTextField(
            label = "Confirm Password",
            placeholder = "Confirm Password",
            value = userState.confirmPassword ?: "",
            onValueChange = { userViewModel.updateConfirmPassword(it) },
            isError = confirmPasswordError != null,
            supportingText = confirmPasswordError,
            isPassword = true
        )
        Spacer(Modifier.height(12.dp))
        // Options are value-to-text pairs; the selected value is what is sent as timeZone.
        FloatingLabeledDropDown(
            modifier = Modifier.fillMaxWidth(),
            value = userState.timeZone,
            onValueChange = { userViewModel.updateTimeZone(it) },
            label = "Time Zone",
            placeholder = "Select a time zone",
            options = timeZoneOptions,
            isError = timeZoneError != null,
            supportingText = timeZoneError
        )
        Spacer(Modifier.height(24.dp))

        // Validation reads the userState captured at the last recomposition. Each check is stored
        // under a key, then every field's error is set, clearing older messages when a check now
        // passes. Confirm password merges two keys and shows the first non-null message: with
        // password "abc" and an empty confirmation, both the required and mismatch results are
        // added, and the required message wins. Any invalid result, the mismatch included, stops
        // submission before isRegistering is set. The non-null assertions on both passwords throw
        // if either is still null at that point. On success the message is ignored and the screen
        // navigates to the login route.
        PrimarySubmitButton(
            text = "Register",
            isProcessing = isRegistering,
            processingText = "Registering...",
            onClick = {
                val validations = mutableListOf<Pair<String, ValidationResult>>()
                validations.add("firstName" to validateRequiredField(userState.firstName, "First name is required"))
                validations.add("lastName" to validateRequiredField(userState.lastName, "Last name is required"))
                validations.add("email" to validateEmail(userState.email, "Enter a valid email address", true))
                validations.add("password" to validateRequiredField(userState.password ?: "", "Password is required"))
                validations.add("confirmPassword" to validateRequiredField(userState.confirmPassword ?: "", "Confirm password is required"))
                if (userState.password != userState.confirmPassword) {
                    // Comparison is on the raw values, so two null passwords count as matching and
                    // are caught only by the required checks.
                    validations.add("confirmPasswordMatch" to ValidationResult(false, "Passwords do not match"))
                }
                validations.add("timeZone" to validateRequiredField(userState.timeZone, "Select a time zone"))
                firstNameError = validations.find { it.first == "firstName" }?.second?.errorMessage
                lastNameError = validations.find { it.first == "lastName" }?.second?.errorMessage
                emailError = validations.find { it.first == "email" }?.second?.errorMessage
                passwordError = validations.find { it.first == "password" }?.second?.errorMessage
                confirmPasswordError = validations.filter { it.first == "confirmPassword" || it.first == "confirmPasswordMatch" }.firstNotNullOfOrNull { it.second.errorMessage }
                timeZoneError = validations.find { it.first == "timeZone" }?.second?.errorMessage

                if (validations.any { !it.second.isValid }) return@PrimarySubmitButton
                isRegistering = true
                addUser(
                    userViewModel,
                    parentID = clientID,
                    firstName = userState.firstName,
                    lastName = userState.lastName,
                    email = userState.email,
                    password = userState.password!!,
                    confirmPassword = userState.confirmPassword!!,
                    timeZone = userState.timeZone,
                    onSuccess = { msg ->
                        isRegistering = false
                        navController.navigate(RouteBuilder.login()) },
                    onError = { err ->
                        isRegistering = false
                        submitError = err }
                )
            })
    }
    // Placed after the Column so toasts from the time-zone load are drawn on top of the form.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = toastViewModel::dismissToast)
}

/**
 * Does no checking of its own; it relies on the caller having validated every field before
 * invoking it.
 */
private fun addUser(
    viewModel: UserViewModel,
    parentID: String,
    firstName: String,
    lastName: String,
    email: String,
    password: String,
    confirmPassword: String,
    timeZone: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // parentID carries the existing client's ID, linking the new user to that client.
    val model = RegisterUserModel(
        parentID = parentID,
        firstName = firstName,
        lastName = lastName,
        email = email,
        password = password,
        confirmPassword = confirmPassword,
        timeZone = timeZone
    )
    // Callbacks are passed through unchanged, so whichever one registerUser invokes resets
    // isRegistering in the calling composable.
    viewModel.registerUser(model, onSuccess, onError)
}
