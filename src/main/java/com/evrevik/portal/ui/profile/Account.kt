/*
 * Shows the account name form of the profile screens and saves it. EditAccount runs two one-time
 * effects, one loading the user and account data for the id from TokenManager and one fetching the
 * access level, then shows a spinner, an error text or EditAccountContent. EditAccountContent
 * fills the profile fields from the loaded user, edits them through ProfileViewModel and checks
 * them on submit. It then calls saveAccount, which wraps the values in a ProfileNameModel for the
 * view model. The access level string decides whether the birthdate field is shown and checked,
 * and the save callbacks clear the saving flag and post toasts.
 */
package com.evrevik.portal.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.navigation.NavController
import com.evrevik.portal.models.ProfileNameModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.components.FloatingLabeledDatePicker
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.utils.validateDate
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ProfileViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Picks one of three states from the two view models; the form itself is built only once a user is
 * present and nothing is loading.
 */
@Composable
fun EditAccount(
    navController: NavController,
    viewModel: ProfileViewModel,
    userViewModel: UserViewModel
) {
    val user = userViewModel.currentUser.value
    // Loading is checked before the user in the when below, so a null user still shows the spinner
    // while a load is running.
    val isLoading by viewModel.loading.collectAsState()
    // Starts as "", which is not "Client", so the birthdate picker is shown and validated until
    // the callback below stores a real level.
    var accessLevel by remember { mutableStateOf("") }

    // Keyed on Unit, so it runs once when this composable enters composition. Without a user id
    // neither load starts, and any exception is dropped, leaving the view models in whatever state
    // they already had.
    LaunchedEffect(Unit) {
        try {
            val userId = TokenManager.getUserId()
            if (userId != null) {
                userViewModel.getUser(userId)
                viewModel.getAccountUser()
            }
        } catch (_: Exception) {
        }
    }

    // Kept as its own effect, so the access level request does not depend on a user id being found
    // or on the try block above.
    LaunchedEffect(Unit) {
        userViewModel.getAccessLevel { level ->
            accessLevel = level
        }
    }

    when {
        isLoading -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
        // Reached only when loading is false, for example after a failed load or when no user id
        // was found.
        user == null -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Account not found or failed to load",
                    color = Color.Red
                )
            }
        }
        else -> {
            // The access level is passed down as a plain string, so the content recomposes with
            // the new value once the callback sets it.
            EditAccountContent(navController, accessLevel, viewModel, userViewModel)
        }
    }
}

@Composable
private fun EditAccountContent(
    navController: NavController,
    accessLevel: String,
    viewModel: ProfileViewModel,
    userViewModel: UserViewModel
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so toasts belong
    // to that owner and not to this composable.
    val toastViewModel: ToastViewModel = viewModel()
    val scrollState = rememberScrollState()
    // Both states are read on every recomposition, and the form fields and the submit handler use
    // these snapshots.
    val userState = userViewModel.userUiState.value
    val profileState = viewModel.profileUiState.value

    // Starts at this screen's own entry; choosing any option, this one included, navigates to that
    // option's route.
    var selectedOption by remember { mutableStateOf("My Account") }
    // Drives the button's loading text. It is set to true only when a save starts and is cleared
    // in both the success and the error callback.
    var saving by remember { mutableStateOf(false) }

    // A null value means no error. These are set only when Save is pressed, not while typing.
    var firstNameError by remember { mutableStateOf<String?>(null) }
    var lastNameError by remember { mutableStateOf<String?>(null) }
    var birthdateError by remember { mutableStateOf<String?>(null) }

    // Keyed on userState, so this reruns when the loaded user changes, not on each typed letter.
    // Names are copied from userUiState, while birthdate comes from the profile state itself, with
    // null stored as "".
    LaunchedEffect(userState) {
        viewModel.updateFirstName(userState.firstName)
        viewModel.updateLastName(userState.lastName)
        viewModel.updateBirthdate(profileState.birthdate ?: "")
    }

    // The list order is the dropdown order, and each string must match a branch in the when below,
    // because an unmatched option would change the header but not navigate.
    val profileOptions = listOf(
        "My Account",
        "My Address",
        "Security",
        "My Email Address",
        "My Avatar",
        "Preferences"
    )

    Column(modifier = Modifier.fillMaxSize()) {
        HeaderDropdown(
            selectedOption = selectedOption,
            options = profileOptions,
            labelOf = { it },
            onOptionSelected = { option ->
                selectedOption = option
                when (option) {
                    "My Account" -> navController.navigate(RouteBuilder.account())
                    "My Address" -> navController.navigate(RouteBuilder.address())
                    "My Avatar" -> navController.navigate(RouteBuilder.avatar())
                    "Preferences" -> navController.navigate(RouteBuilder.preferences())
                    "Security" -> navController.navigate(RouteBuilder.security())
                    "My Email Address" -> navController.navigate(RouteBuilder.changeEmail())
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            StandardCard(
                header = {
                    Text("My Account")
                },
                content = {
                    Column {
                        // A null name is shown as an empty field, and each keystroke goes straight
                        // to the view model, so the profile state holds the current text.
                        FloatingLabeledTextField(
                            value = profileState.firstName ?: "",
                            onValueChange = { viewModel.updateFirstName(it) },
                            topLabel = "First Name",
                            floatingLabel = "First Name",
                            isError = firstNameError != null,
                            errorMessage = firstNameError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        FloatingLabeledTextField(
                            value = profileState.lastName ?: "",
                            onValueChange = { viewModel.updateLastName(it) },
                            topLabel = "Last Name",
                            floatingLabel = "Last Name",
                            isError = lastNameError != null,
                            errorMessage = lastNameError
                        )

                        // For "Client" the picker is hidden and the submit handler skips the
                        // birthdate check, so a birthdate error from before is neither shown nor
                        // reset.
                        if (accessLevel != "Client") {
                            Spacer(modifier = Modifier.height(16.dp))
                            FloatingLabeledDatePicker(
                                value = profileState.birthdate ?: "",
                                onValueChange = { viewModel.updateBirthdate(it) },
                                placeholder = "Date",
                                isError = birthdateError != null,
                                errorMessage = birthdateError
                            )
                        }
                    }
                },
                footerContent = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Collects one result per field, keyed by name. Each key's errorMessage is
                        // copied into its error state, and the save runs only if every collected
                        // result is valid. A client gets two results, other levels three.
                        PrimarySubmitButton(
                            onClick = {
                                val validations = mutableListOf<Pair<String, ValidationResult>>()
                                validations.add("firstName" to validateRequiredField(
                                    profileState.firstName ?: "",
                                    "First Name is required"
                                ))
                                validations.add("lastName" to validateRequiredField(
                                    profileState.lastName ?: "",
                                    "Last name is required"
                                ))
                                if (accessLevel != "Client") {
                                    // The raw birthdate, which may be null, is checked here, while
                                    // the save below sends null as "".
                                    validations.add("birthdate" to validateDate(
                                        profileState.birthdate,
                                        "Enter a valid birthdate",
                                        canBeEmpty = false
                                    ))
                                    // Set inside the branch, so it changes only for levels that
                                    // show the picker.
                                    birthdateError = validations.find { it.first == "birthdate" }?.second?.errorMessage
                                }

                                firstNameError = validations.find { it.first == "firstName" }?.second?.errorMessage
                                lastNameError = validations.find { it.first == "lastName" }?.second?.errorMessage

                                val allValid = validations.all { it.second.isValid }
                                if (allValid) {
                                    // Set before the call so the button shows "Saving..." until a
                                    // callback resets it.
                                    saving = true
                                    // Nulls become "" here. For example, a client with no
                                    // birthdate saves a model whose birthdate is "".
                                    saveAccount(
                                        viewModel,
                                        profileState.userID,
                                        profileState.firstName ?: "",
                                        profileState.lastName ?: "",
                                        profileState.birthdate ?: "",
                                        onSuccess = { message ->
                                            saving = false
                                            toastViewModel.showToast(message, ToastType.Success)
                                        },
                                        onError = { errorMessage ->
                                            saving = false
                                            toastViewModel.showToast(errorMessage, ToastType.Error)
                                        }
                                    )
                                }
                            },
                            isLoading = saving,
                            text = "Save Account",
                            loadingText = "Saving..."
                        )
                    }
                }
            )
        }
    }

    // Emitted after the Column in the same parent, so the toasts are drawn after the form, and
    // dismissing one removes it by id through the view model.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastId -> toastViewModel.dismissToast(toastId) }
    )
}

/**
 * Builds the request model from already validated values and hands both callbacks to the view
 * model unchanged, so it is the view model that decides when and with which message each one runs.
 */
internal fun saveAccount(
    viewModel: ProfileViewModel,
    userID: Int,
    firstName: String,
    lastName: String,
    birthdate: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    val accountModel = ProfileNameModel(
        userID = userID,
        firstName = firstName,
        lastName = lastName,
        birthdate = birthdate
    )
    // This function returns right after this call, and the outcome arrives only through onSuccess
    // or onError.
    viewModel.saveAccount(accountModel, onSuccess, onError)
}
