/*
 * Shows an edit form for an existing user and sends the edited values back through UserViewModel.
 * EditUser starts the user fetch and the access-level lookup, then shows a spinner while loading,
 * an error message when no user is present, or the form. The form reads field values from
 * userViewModel.userUiState and passes each edit straight back through the view model's update
 * methods. It also loads time zone choices through a SettingsViewModel. On Save, all four fields
 * are validated, and only when every check passes does saveUser build an EditUserRequest; toasts
 * report the outcome.
 */
package com.evrevik.portal.ui.users

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrevik.portal.models.request.EditUserRequest
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.SettingService
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getAccessLevelOptions
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.SettingsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.SettingsViewModelFactory

/**
 * Entry point for the screen, taking userID as a string and parsing it to Int wherever the view
 * model or form needs a number.
 */
@Composable
fun EditUser(userID: String, viewModel: UserViewModel) {
    // Load the user whenever the ID changes
    LaunchedEffect(userID) {
        // The effect is keyed on userID, so changing the ID cancels the previous effect and
        // fetches again. A non-numeric userID makes toInt throw here.
        viewModel.getUser(userID.toInt())
    }

    // Load access level
    var accessLevel by remember { mutableStateOf("") }
    // Keyed on Unit, so the lookup runs once while this composable stays in composition. The
    // callback writes to local state, which recomposes the screen and passes the new level down to
    // the form.
    LaunchedEffect(Unit) {
        viewModel.getAccessLevel { level -> accessLevel = level }
    }

    // Only render when we have the user
    val userState = viewModel.currentUser.value
    // Loading is checked first: while it is true the spinner shows, whether or not a user is
    // already held.
    val loading by viewModel.loading.collectAsState()

    if (loading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else if (userState == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("User not found or failed to load", color = Color.Red)
        }
    } else {
        // The ID is parsed again, so the form receives the same Int that was used to fetch the
        // user.
        EditUserContent(
            userID = userID.toInt(),
            accessLevel = accessLevel,
            userViewModel = viewModel
        )
    }
}
/**
 * Builds the form, owns the per-field error and saving flags, and sends the save through saveUser;
 * it assumes the caller has already confirmed that a user is loaded.
 */
@Composable
private fun EditUserContent(
    userID: Int,
    accessLevel: String,
    userViewModel: UserViewModel
) {
    val toastViewModel = viewModel<ToastViewModel>()
    // A service object is built on every composition, but viewModel below uses the factory only
    // when it first creates the SettingsViewModel for this owner. Later compositions get the
    // existing instance back.
    val settingsService = RetrofitClient.createService(
        SettingService::class.java
    )

    val settingsViewModelFactory = SettingsViewModelFactory(settingsService)

    val settingsViewModel = viewModel<SettingsViewModel>(
        factory = settingsViewModelFactory
    )

    val timeZones by settingsViewModel.timeZones.collectAsState()

    // Options are value-to-label pairs, and the "Choose..." entry is always listed first.
    var timeZoneOptions by remember {
        mutableStateOf(listOf("" to "Choose..."))
    }

    val scrollState = rememberScrollState()
    val userState = userViewModel.userUiState.value
    // Set to true when a save starts and back to false in both callbacks, so the button shows
    // "Saving..." while the request is in flight.
    var saving by remember { mutableStateOf(false) }

    // Per-field errors
    var firstNameError by remember { mutableStateOf<String?>(null) }
    var lastNameError by remember { mutableStateOf<String?>(null) }
    var timeZoneError by remember { mutableStateOf<String?>(null) }
    var accessLevelError by remember { mutableStateOf<String?>(null) }
    // If loadTimeZones throws, the error becomes an error toast and the screen keeps running.
    LaunchedEffect(Unit) {
        try {
            settingsViewModel.loadTimeZones()
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load time zones!", ToastType.Error)

        }
    }

    // Runs again each time the collected list changes. The list is rebuilt from scratch each time,
    // so "Choose..." never appears twice. For example, two zones give three options.
    LaunchedEffect(timeZones) {

        timeZoneOptions = listOf("" to "Choose...") + timeZones.map {
            it.value to it.text
        }

    }
    // Worked out from the access level loaded in EditUser. Until that callback fires, it uses the
    // initial value.
    val accessLevelOptions = getAccessLevelOptions(accessLevel)

    Column(
        modifier = androidx.compose.ui.Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
    ) {
        StandardCard(
            title = { Text("Edit User") },
            content = {
                Column {
                    // Each keystroke goes to the view model, and the field shows the value the
                    // view model hands back. An error message stays until the next press of Save
                    // sets it again.
                    FloatingLabeledTextField(
                        label = "First Name",
                        placeholder = "Enter a first name",
                        value = userState.firstName,
                        onValueChange = { userViewModel.updateFirstName(it) },
                        isError = firstNameError != null,
                        errorMessage = firstNameError
                    )
                    Spacer(Modifier.height(16.dp))
                    FloatingLabeledTextField(
                        label = "Last Name",
                        placeholder = "Enter a last name",
                        value = userState.lastName,
                        onValueChange = { userViewModel.updateLastName(it) },
                        isError = lastNameError != null,
                        errorMessage = lastNameError
                    )
                    Spacer(Modifier.height(16.dp))
                    // The stored timeZone is the value half of the chosen pair. The label half is
                    // only displayed.
                    FloatingLabeledDropDown(
                        label = "Time Zone",
                        placeholder = "Select a time zone",
                        value = userState.timeZone,
                        onValueChange = { userViewModel.updateTimeZone(it) },
                        options = timeZoneOptions,
                        isError = timeZoneError != null,
                        errorMessage = timeZoneError
                    )
                    Spacer(Modifier.height(16.dp))
                    // The choices come from accessLevelOptions, so they depend on the loaded
                    // access level.
                    FloatingLabeledDropDown(
                        label = "Access Level",
                        placeholder = "Select access level",
                        value = userState.accessLevel,
                        onValueChange = { userViewModel.updateAccessLevel(it) },
                        options = accessLevelOptions,
                        isError = accessLevelError != null,
                        errorMessage = accessLevelError
                    )
                }
            },
            actions = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Every field is validated and every error is reassigned on each press, so a
                    // field fixed since the last attempt loses its old message. Every key is
                    // present in results, so each find succeeds. For example, with only Last Name
                    // blank, lastNameError gets its message, the other three are set from their
                    // own results, and no save starts.
                    PrimarySubmitButton(
                        text = "Save User",
                        loadingText = "Saving...",
                        loading = saving,
                        onClick = {
                            val results = listOf(
                                "firstName" to validateRequiredField(
                                    userState.firstName,
                                    "First Name is required"
                                ),
                                "lastName" to validateRequiredField(
                                    userState.lastName,
                                    "Last Name is required"
                                ),
                                "timeZone" to validateRequiredField(
                                    userState.timeZone,
                                    "Select a Time Zone"
                                ),
                                "accessLevel" to validateRequiredField(
                                    userState.accessLevel,
                                    "Select a Access Level"
                                )
                            )

                            firstNameError =
                                results.find { it.first == "firstName" }?.second?.errorMessage
                            lastNameError =
                                results.find { it.first == "lastName" }?.second?.errorMessage
                            timeZoneError =
                                results.find { it.first == "timeZone" }?.second?.errorMessage
                            accessLevelError =
                                results.find { it.first == "accessLevel" }?.second?.errorMessage

                            if (results.none { !it.second.isValid }) {
                                // Set just before the request so the button switches to its
                                // loading text.
                                saving = true
                                // Sends the values held in userState when this click handler was
                                // built, not what the fields showed before the last edit.
                                saveUser(
                                    viewModel = userViewModel,
                                    userID = userID,
                                    firstName = userState.firstName,
                                    lastName = userState.lastName,
                                    timeZone = userState.timeZone,
                                    accessLevel = userState.accessLevel,
                                    onSuccess = { message ->
                                        saving = false
                                        toastViewModel.showToast(
                                            message = message,
                                            type = ToastType.Success
                                        )
                                    },
                                    onError = { errorMessage ->
                                        saving = false
                                        toastViewModel.showToast(
                                            message = errorMessage,
                                            type = ToastType.Error
                                        )
                                    }
                                )
                            }
                        }
                    )
                }
            }
        )
    }
    // Both the time zone load failure and the save outcome appear here. onDismiss passes the
    // tapped toast back so the view model removes it.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = {
            toastViewModel.dismissToast(
                it
            )
        }
    )
}

/**
 * Does no validation of its own and relies on the caller having checked all four fields first.
 */
private fun saveUser(
    viewModel: UserViewModel,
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
    // The callbacks are passed on unchanged, so whatever message the view model gives becomes the
    // toast text.
    viewModel.saveUser(request, onSuccess, onError)
}
