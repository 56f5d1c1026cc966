/*
 * Shows a change-password form inside the profile section, with a header dropdown that moves to
 * the other profile pages. ChangePassword loads the user once and picks between a spinner, an
 * error message and the form. ChangePasswordContent binds the three password fields to
 * UserViewModel, checks them locally on submit, and hands valid input to savePassword, which
 * forwards it to UserViewModel.changePassword. Field error messages are held in ChangePassword and
 * passed down with setters, while results from the request come back through callbacks as field
 * errors or toasts.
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
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.PasswordModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.uistates.UserUiState
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

@Composable
fun ChangePassword(
    navController: NavController,
    viewModel: UserViewModel
) {
    // viewModel() scopes this ToastViewModel to the nearest ViewModelStoreOwner, so it is kept
    // across recompositions, not rebuilt on each one.
    val toastViewModel: ToastViewModel = viewModel()

    val currentUser = viewModel.currentUser.value
    val loading by viewModel.loading.collectAsState()
    // These error states are kept here rather than in ChangePasswordContent, so they survive when
    // loading briefly swaps the form for the spinner.
    var currentPasswordError by remember { mutableStateOf<String?>(null) }
    var newPasswordError by remember { mutableStateOf<String?>(null) }
    var confirmPasswordError by remember { mutableStateOf<String?>(null) }

    // With the Unit key this runs once when the screen enters composition and is not re-run on
    // recomposition. When TokenManager returns a null id, getUser is not called and currentUser
    // keeps whatever value it already had.
    LaunchedEffect(Unit) {
        try {
            val userId = TokenManager.getUserId()

            userId?.let {
                viewModel.getUser(it)
            }
        } catch (e: Exception) {
        }
    }

    when {
        // loading is checked first, so the spinner shows even while currentUser is still null.
        // When loading becomes true the form leaves composition, and its remembered saving and
        // selectedOption values reset to their initial values.
        loading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }

        currentUser == null -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Account not found or failed to load", color = Color.Red)
        }

        else -> {
            ChangePasswordContent(
                controller = navController,
                model = viewModel,
                toastViewModel = toastViewModel,
                currentPasswordError = currentPasswordError,
                newPasswordError = newPasswordError,
                confirmPasswordError = confirmPasswordError,
                setCurrentPasswordError = { currentPasswordError = it },
                setNewPasswordError = { newPasswordError = it },
                setConfirmPasswordError = { confirmPasswordError = it }
            )
        }
    }
}

@Composable
private fun ChangePasswordContent(
    controller: NavController,
    model: UserViewModel,
    toastViewModel: ToastViewModel,
    currentPasswordError: String?,
    newPasswordError: String?,
    confirmPasswordError: String?,
    setCurrentPasswordError: (String?) -> Unit,
    setNewPasswordError: (String?) -> Unit,
    setConfirmPasswordError: (String?) -> Unit
) {
    val scrollState = rememberScrollState()
    val userState = model.userUiState.value

    // Starts on "Security" so the dropdown marks this page as the current one.
    var selectedOption by remember { mutableStateOf("Security") }
    var saving by remember { mutableStateOf(false) }

    // These labels must match the strings in the when below character for character, because a
    // label with no matching branch only updates selectedOption.
    val options = listOf("My Account", "My Address", "Security", "My Email Address" , "My Avatar", "Preferences")

    Column(modifier = Modifier.fillMaxSize()) {
        // selectedOption is updated before the route is chosen, so the header shows the new label
        // even for a branch that does not navigate.
        HeaderDropdown(
            options = options,
            selectedOption = selectedOption,
            optionLabel = { it },
            onOptionSelected = { option ->
                selectedOption = option
                when (option) {
                    "My Account" -> controller.navigate(RouteBuilder.account())
                    "My Address" -> controller.navigate(RouteBuilder.address())
                    "My Avatar" -> controller.navigate(RouteBuilder.avatar())
                    "Preferences" -> controller.navigate(RouteBuilder.preferences())
                    "Security" -> RouteBuilder.security()
                    "My Email Address" -> controller.navigate(RouteBuilder.changeEmail())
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
                title = { Text("Security") },
                content = {
                    Column {
                        // A null password in the UI state shows as an empty field. Each change is
                        // written straight to the view model, so the field shows only what the
                        // view model holds.
                        FloatingLabeledTextField(
                            value = userState.password ?: "",
                            onValueChange = { model.updatePassword(it) },
                            label = "Current Password",
                            placeholder = "Enter current password",
                            helperText = currentPasswordError,
                            isError = currentPasswordError != null,
                            keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password),
                            visualTransformation = true
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        FloatingLabeledTextField(
                            value = userState.newPassword ?: "",
                            onValueChange = { model.updateNewPassword(it) },
                            label = "New Password",
                            placeholder = "Enter new password",
                            helperText = newPasswordError,
                            isError = newPasswordError != null,
                            keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password),
                            visualTransformation = true
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        FloatingLabeledTextField(
                            value = userState.confirmPassword ?: "",
                            onValueChange = { model.updateConfirmPassword(it) },
                            label = "Confirm Password",
                            placeholder = "Confirm new password",
                            helperText = confirmPasswordError,
                            isError = confirmPasswordError != null,
                            keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password),
                            visualTransformation = true
                        )
                    }
                },
                actions = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Errors are cleared first, so a field that now passes loses its old
                        // message. Each field's required check is stored with a key, and the
                        // mismatch and same-password checks are added only when both of their
                        // values are non-blank. When two messages fall on one field, the required
                        // check wins because it comes first in the list. Example: new "abc" and
                        // confirm "abd" add a mismatch entry, and the confirm field shows
                        // "Passwords do not match" when its required check has no message.
                        PrimarySubmitButton(
                            onClick = {
                                setCurrentPasswordError(null)
                                setNewPasswordError(null)
                                setConfirmPasswordError(null)

                                val validationResults = mutableListOf(
                                    "password" to validateRequiredField(userState.password ?: "", "Enter current password"),
                                    "newPassword" to validateRequiredField(userState.newPassword ?: "", "Enter new password"),
                                    "confirmPassword" to validateRequiredField(userState.confirmPassword ?: "", "Confirm new password")
                                )

                                if (!userState.newPassword.isNullOrBlank() && !userState.confirmPassword.isNullOrBlank() && userState.newPassword != userState.confirmPassword) {
                                    // This entry is always invalid, so it blocks saving even when
                                    // each field passed its required check.
                                    validationResults.add("passwordMismatch" to ValidationResult(false, "Passwords do not match"))
                                }

                                if (!userState.password.isNullOrBlank() && !userState.newPassword.isNullOrBlank() && userState.password == userState.newPassword) {
                                    // Compares the current and new values as typed, so a value
                                    // differing only in case or spacing passes.
                                    validationResults.add("samePassword" to ValidationResult(false, "New password cannot be the same as current password"))
                                }

                                setCurrentPasswordError(validationResults.filter { it.first == "password" }.firstNotNullOfOrNull { it.second.errorMessage })
                                setNewPasswordError(validationResults.filter { it.first == "newPassword" || it.first == "samePassword" }.firstNotNullOfOrNull { it.second.errorMessage })
                                setConfirmPasswordError(validationResults.filter { it.first == "confirmPassword" || it.first == "passwordMismatch" }.firstNotNullOfOrNull { it.second.errorMessage })

                                val isValid = validationResults.all { it.second.isValid }
                                if (isValid) {
                                    // Setting saving before the request switches the button to its
                                    // loading text. Each of the three callbacks below sets it back
                                    // to false.
                                    saving = true
                                    // The values are copied from the userState read in this
                                    // composition, so the request uses the text the form is
                                    // showing.
                                    val userID = userState.userID
                                    val password = userState.password ?: ""
                                    val newPassword = userState.newPassword ?: ""
                                    val confirmPassword = userState.confirmPassword ?: ""

                                    // A success or general failure appears as a toast. Server-side
                                    // field errors are mapped by key, and a key missing from the
                                    // map gives null, which clears that field's message.
                                    savePassword(
                                        viewModel = model,
                                        userID = userID,
                                        currentPassword = password,
                                        newPassword = newPassword,
                                        confirmPassword = confirmPassword,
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
                                        },
                                        onValidationErrors = { errors ->
                                            saving = false
                                            setCurrentPasswordError(errors["currentPassword"])
                                            setNewPasswordError(errors["newPassword"])
                                            setConfirmPasswordError(errors["confirmPassword"])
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

    // Emitted after the scrolling column, so toasts from both local and request outcomes appear on
    // this screen. A dismissal removes the toast by id from the shared ToastViewModel.
    ToastHost(
        toastViewModel.toasts,
        onDismiss = { id -> toastViewModel.dismissToast(id) },
    )
}

/**
 * Packs the form values into a PasswordModel and hands them with the three callbacks to
 * UserViewModel.changePassword. It does no checks of its own, so callers must validate first.
 */
private fun savePassword(
    viewModel: UserViewModel,
    userID: Int,
    currentPassword: String,
    newPassword: String,
    confirmPassword: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
    onValidationErrors: (Map<String, String>) -> Unit
) {
    // The new password goes into the model's password field and the current one into
    // currentPassword. The unnamed argument is positional, so it must stay in its place among the
    // named ones.
    val passwordModel = PasswordModel(
        userID = userID,
        currentPassword = currentPassword,
        password = newPassword,
        "",
        confirmPassword = confirmPassword
    )

    viewModel.changePassword(
        model = passwordModel,
        onSuccess = onSuccess,
        onError = onError,
        onValidationErrors = onValidationErrors
    )
}
