/*
 * Renders a change-password screen for one user and submits the new password through
 * UserViewModel. ChangePassword asks the view model to load the user whenever userID changes, then
 * shows a spinner, a load-failure message or the form, in that order of priority. The two field
 * error messages are held in ChangePassword and passed down with setters to ChangePasswordContent.
 * The form reads its text from viewModel.userUiState, checks the input locally on submit, and only
 * if every check passes calls savePassword. savePassword builds a ResetPasswordModel and hands it
 * to changeResetPassword along with three callbacks, which reset the saving flag and either toast
 * and go to login, toast an error, or show server field errors.
 */
package com.evrevik.portal.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.ResetPasswordModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

@Composable
fun ChangePassword(navController: NavController, userID: Int, viewModel: UserViewModel) {

    val toastViewModel: ToastViewModel = viewModel()
    val currentUser = viewModel.currentUser.value
    // Collected as Compose state, so a change in the view model's loading flow recomposes and
    // switches which branch of the when below is shown.
    val loading by viewModel.loading.collectAsState()

    // Local errors
    var newPasswordError by remember { mutableStateOf<String?>(null) }
    var confirmPasswordError by remember { mutableStateOf<String?>(null) }

    // Keyed on userID, so the load runs on first composition and again only when a different ID is
    // passed. Any exception is discarded, and the outcome is shown only through loading and
    // currentUser.
    LaunchedEffect(userID) {
        try {
            viewModel.getUser(userID)
        } catch (e: Exception) {}
    }

    when {
        // Loading is tested first, so the spinner wins even when a user from an earlier load is
        // still set.
        loading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
            CircularProgressIndicator()
        }

        currentUser == null -> Box(Modifier.fillMaxSize(), Alignment.Center) {
            Text("Account not found or failed to load", color = Color.Red)
        }

        else -> {
            ChangePasswordContent(
                navController,
                viewModel,
                toastViewModel,
                newPasswordError,
                confirmPasswordError,
                { newPasswordError = it },
                { confirmPasswordError = it }
            )
        }
    }
}

@Composable
private fun ChangePasswordContent(
    navController: NavController,
    viewModel: UserViewModel,
    toastViewModel: ToastViewModel,
    newPasswordError: String?,
    confirmPasswordError: String?,
    setNewPasswordError: (String?) -> Unit,
    setConfirmPasswordError: (String?) -> Unit
) {
    // The click handler below reads the field values from this snapshot, taken at the latest
    // composition.
    val userState = viewModel.userUiState.value
    // Local to the content, so it restarts as false whenever the form leaves and re-enters
    // composition. Each of the three save callbacks sets it back to false.
    var saving by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {

        Text(
            "Change your password",
            modifier = Modifier.align(Alignment.CenterHorizontally),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(16.dp))
        StandardCard(
            content = {
                Column(horizontalAlignment = Alignment.Start) {

                    // A null value in the UI state is shown as an empty field. Every keystroke
                    // goes to the view model, which owns the text.
                    FloatingLabeledTextField(
                        value = userState.newPassword ?: "",
                        onValueChange = { viewModel.updateNewPassword(it) },
                        label = "New Password",
                        placeholder = "Enter new password",
                        isError = newPasswordError != null,
                        errorMessage = newPasswordError,
                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password),
                        visualTransformation = true
                    )

                    Spacer(Modifier.height(16.dp))

                    FloatingLabeledTextField(
                        value = userState.confirmPassword ?: "",
                        onValueChange = { viewModel.updateConfirmPassword(it) },
                        label = "Confirm Password",
                        placeholder = "Confirm new password",
                        isError = confirmPasswordError != null,
                        errorMessage = confirmPasswordError,
                        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password),
                        visualTransformation = true
                    )
                }
            },
            footer = {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {

                    // Both errors are cleared first, then each check adds a key and result pair.
                    // Each field's message is the first non-null message among its keys, in the
                    // order they were added. For example, with new "abc" and confirm "abd", the
                    // mismatch entry is added and confirmPasswordError becomes "Passwords do not
                    // match", unless the required check for confirmPassword gave a message first.
                    PrimarySubmitButton(
                        onClick = {
                            setNewPasswordError(null)
                            setConfirmPasswordError(null)

                            val validations = mutableListOf<Pair<String, ValidationResult>>()

                            validations += "newPassword" to validateRequiredField(
                                userState.newPassword ?: "",
                                "Enter new password"
                            )

                            validations += "confirmPassword" to validateRequiredField(
                                userState.confirmPassword ?: "",
                                "Confirm new password"
                            )

                            if (!userState.newPassword.isNullOrBlank() &&
                                !userState.confirmPassword.isNullOrBlank() &&
                                userState.newPassword != userState.confirmPassword
                            ) {
                                // Added only when both fields are non-blank, so an empty field
                                // shows just its required-field message and not a mismatch as
                                // well.
                                validations += "passwordMismatch" to ValidationResult(
                                    false, "Passwords do not match"
                                )
                            }

                            if (!userState.password.isNullOrBlank() &&
                                !userState.newPassword.isNullOrBlank() &&
                                userState.password == userState.newPassword
                            ) {
                                // Compares against userState.password, and is skipped when that
                                // value is null or blank. Its message is shown under the
                                // new-password field, after any required-field message.
                                validations += "samePassword" to ValidationResult(
                                    false,
                                    "New password cannot be the same as current password"
                                )
                            }

                            setNewPasswordError(
                                validations.filter { it.first == "newPassword" || it.first == "samePassword" }
                                    .firstNotNullOfOrNull { it.second.errorMessage }
                            )
                            setConfirmPasswordError(
                                validations.filter { it.first == "confirmPassword" || it.first == "passwordMismatch" }
                                    .firstNotNullOfOrNull { it.second.errorMessage }
                            )

                            if (validations.all { it.second.isValid }) {
                                // Set before the request so the button shows "Saving..." until one
                                // of the callbacks resets it.
                                saving = true
                                // Reached only when every collected result is valid. Server field
                                // errors are looked up by the keys "newPassword" and
                                // "confirmPassword", and a missing key yields null, which clears
                                // that field's error.
                                savePassword(
                                    viewModel,
                                    userState.userID,
                                    userState.newPassword ?: "",
                                    userState.confirmPassword ?: "",
                                    onSuccess = {
                                        saving = false
                                        toastViewModel.showToast(it, ToastType.Success)
                                        // Back to login, to sign in with the new password.
                                        navController.navigate(RouteBuilder.login()) {
                                            // If a login entry is on the back stack, it and every
                                            // entry above it are popped before login is pushed.
                                            // Back then does not return to this form.
                                            popUpTo(RouteBuilder.login()) { inclusive = true }
                                        }
                                    },
                                    onError = { saving = false; toastViewModel.showToast(it, ToastType.Error) },
                                    onValidationErrors = {
                                        saving = false
                                        setNewPasswordError(it["newPassword"])
                                        setConfirmPasswordError(it["confirmPassword"])
                                    }
                                )
                            }
                        },
                        loading = saving,
                        text = "Save Password",
                        loadingText = "Saving..."
                    )
                }
            }
        )

        Spacer(Modifier.height(16.dp))
    }

    // Emitted after the Column, outside it, so it is present only while the form branch is shown.
    // Dismissals go back to the shared toast view model.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

/**
 * Both the new password and its confirmation are packed into the model unchanged, and the three
 * callbacks are passed through as they are, so the caller's handlers run directly on the view
 * model's results.
 */
private fun savePassword(
    viewModel: UserViewModel,
    userID: Int,
    newPassword: String,
    confirmPassword: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
    onValidationErrors: (Map<String, String>) -> Unit
) {
    val model = ResetPasswordModel(userID, newPassword, confirmPassword)
    viewModel.changeResetPassword(model, onSuccess, onError, onValidationErrors)
}
