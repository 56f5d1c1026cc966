/*
 * Shows a screen where the signed-in user edits their email address. ChangeEmail asks
 * UserViewModel to load the user once, then shows a spinner, an error text or ChangeEmailContent,
 * depending on the loading flag and currentUser. The content binds the text field to
 * userUiState.email and checks the address locally with validateEmail before saveEmail passes it
 * to viewModel.changeEmail. The field error lives in ChangeEmail and is passed down with a setter,
 * so it is kept while the content is swapped out for the spinner.
 */
package com.evrevik.portal.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.evrevik.portal.models.ChangeEmailModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.validateEmail
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

@Composable
fun ChangeEmail(navController: NavController, viewModel: UserViewModel) {

    // Obtained from the current ViewModelStoreOwner, so recomposition returns the same instance
    // rather than a new one.
    val toastViewModel: ToastViewModel = viewModel()

    val user = viewModel.currentUser.value
    // Collected as Compose state so that the when below recomposes each time the loading flag
    // flips.
    val loading by viewModel.loading.collectAsState()
    var emailError by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the fetch runs once when this screen enters composition, not on each
    // recomposition. With no stored user id, no request is made and user keeps whatever value it
    // already had.
    LaunchedEffect(Unit) {
        try {
            val userId = TokenManager.getUserId()
            if (userId != null) {
                viewModel.getUser(userId)
            }
        }
        catch (e: Exception) {
            // A failed load leaves the user unset and is shown below
        }
    }

    when {
        // Checked first, so the spinner wins even when a user from an earlier load is still
        // present.
        loading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        // Reached when loading is false and no user is set: the fetch failed, no user id was
        // stored, or the fetch has not yet started.
        user == null -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Account not found or failed to load", color = Color.Red)
            }
        }

        else -> {
            // The error value and its setter are passed down because the state is owned here, not
            // in the content.
            ChangeEmailContent(
                navController = navController,
                viewModel = viewModel,
                toastViewModel = toastViewModel,
                emailError = emailError,
                setEmailError = { emailError = it }
            )
        }
    }
}

/**
 * Renders the section dropdown, the email card and the toasts, and runs validation and saving when
 * the button is clicked.
 */
@Composable
private fun ChangeEmailContent(
    navController: NavController,
    viewModel: UserViewModel,
    toastViewModel: ToastViewModel,
    emailError: String?,
    setEmailError: (String?) -> Unit
) {

    val scrollState = rememberScrollState()
    // Holds the editable form values. The text field writes through updateEmail, and the submit
    // handler reads from the same state.
    val userState = viewModel.userUiState.value

    // Starts on this screen's own entry. It is local only and is reset when the content leaves
    // composition.
    var selectedOption by remember { mutableStateOf("My Email Address") }
    var saving by remember { mutableStateOf(false) }

    // These labels must match the strings in the onSelect branches exactly, or choosing that entry
    // does nothing.
    val options = listOf("My Account", "My Address", "Security", "My Email Address", "My Avatar", "Preferences")

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Selecting any other section navigates to its route through RouteBuilder.
        HeaderDropdown(
            options = options,
            selectedOption = selectedOption,
            displayText = { it },
            onSelect = { option ->
                selectedOption = option
                when (option) {
                    "My Account" -> navController.navigate(RouteBuilder.account())
                    "My Address" -> navController.navigate(RouteBuilder.address())
                    "My Avatar" -> navController.navigate(RouteBuilder.avatar())
                    "Preferences" -> navController.navigate(RouteBuilder.preferences())
                    "Security" -> navController.navigate(RouteBuilder.security())
                    "My Email Address" -> RouteBuilder.changeEmail()
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        // Only this inner column scrolls, so the dropdown above it stays fixed.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            StandardCard(

                headerContent = {
                    Text("Change Email Address")
                },

                cardContent = {

                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {

                        // The error flag is derived from emailError, so clearing the message also
                        // clears the red state.
                        FloatingLabeledTextField(
                            value = userState.email,
                            onValueChange = { viewModel.updateEmail(it) },
                            labelText = "Email Address",
                            placeholder = "Enter email address",
                            isError = emailError != null,
                            errorMessage = emailError
                        )
                    }
                },

                bottomContent = {

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {

                        // Clears the old error, validates, then shows the first non-null message
                        // under the "email" key. If validateEmail reports isValid false, that
                        // message appears and saveEmail is not called. If it reports valid, the
                        // error stays null and saving starts.
                        PrimarySubmitButton(
                            onClick = {

                                setEmailError(null)

                                val validations = listOf(
                                    "email"    to validateEmail(userState.email)
                                )

                                setEmailError(validations.filter { it.first == "email" }.firstNotNullOfOrNull { it.second.errorMessage })

                                val hasValidationErrors = validations.any { (_, result) -> !result.isValid }

                                if (!hasValidationErrors) {
                                    // Set before the call so the button shows "Saving..." until
                                    // one of the three callbacks resets it; each callback clears
                                    // it.
                                    saving = true
                                    // The id and email come from the userState captured in this
                                    // composition, which is the value shown in the field.
                                    saveEmail(
                                        viewModel = viewModel,
                                        userID = userState.userID,
                                        email = userState.email,
                                        onSuccess = { message ->
                                            saving = false
                                            toastViewModel.showToast(message, ToastType.Success)
                                        },
                                        onError = { errorMessage ->
                                            saving = false
                                            toastViewModel.showToast(errorMessage, ToastType.Error)
                                        },
                                        onValidationErrors = { errors ->
                                            saving = false
                                            setEmailError(errors["email"])
                                        }
                                    )
                                }
                            },
                            isSubmitting = saving,
                            text = "Save Email Address",
                            submittingText = "Saving..."
                        )
                    }
                }
            )
        }
    }

    // Each toast is dismissed by its index in the toast list.
    ToastHost(
        toasts = toastViewModel.toasts,

        onDismiss = { index -> toastViewModel.dismissToast(index) }
    )
}

/**
 * Wraps the id and email in a ChangeEmailModel and forwards all three callbacks to changeEmail
 * unchanged. It keeps no state of its own.
 */
private fun saveEmail(viewModel: UserViewModel, userID: Int, email: String, onSuccess: (String) -> Unit, onError: (String) -> Unit, onValidationErrors: (Map<String, String>) -> Unit) {
    viewModel.changeEmail(ChangeEmailModel(userID, email), onSuccess, onError, onValidationErrors)
}
