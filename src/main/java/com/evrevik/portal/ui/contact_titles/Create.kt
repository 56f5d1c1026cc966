/*
 * Compose screen for adding a contact title, with one Name field, a submit button and a toast
 * overlay. On submit, the name is checked by validateRequiredField, and only a valid name is sent
 * through ContactTitlesViewModel.addContactTitle. The success callback shows a success toast and
 * navigates to the contact titles route. The error callback shows an error toast and leaves the
 * form in place. The local isAdding flag keeps the button in its loading state between the request
 * and either callback.
 */
package com.evrevik.portal.ui.contact_titles

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.ContactTitlesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ContactTitlesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

@Composable
fun AddContactTitle(
    navController: NavController,
    viewModel: ContactTitlesViewModel
) {
    // The callbacks and the ToastHost below both use this instance, so toasts queued by the
    // request appear on this screen.
    val toastViewModel = viewModel<ToastViewModel>()
    val scrollState = rememberScrollState()
    
    // The text field and the submit handler both read the name from this value, so the name sent
    // matches what the field last showed.
    val addTitle = viewModel.contactTitleUiState.value
    // Both callbacks reset this flag to false, so the button only stays in its loading state while
    // a request is outstanding.
    val isAdding = remember { mutableStateOf(false) }
    // Null means no error is shown, and each submit overwrites it, so an earlier "Name is
    // required" clears once the name is valid.
    var nameErrorMsg by remember { mutableStateOf<String?>(null) }
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
    ) {
        StandardCard(
            title = {
                Text("Add Contact Title")
            },
            content = {
                Column {
                    // Edits go to the view model through updateName, and the field only shows the
                    // new text once addTitle reflects the updated state.
                    FloatingLabeledTextField(
                        value = addTitle.name,
                        onValueChange = viewModel::updateName,
                        label = "Name",
                        placeholder = "Enter a name",
                        isError = nameErrorMsg != null,
                        errorMessage = nameErrorMsg
                    )
                }
            },
            footer = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Validation runs on every click, and an empty name sets the error message
                    // without calling the view model.
                    PrimarySubmitButton(
                        onClick = {
                            val nameValidation = validateRequiredField(addTitle.name, "Name is required")
                            nameErrorMsg = nameValidation.errorMessage
                            if (nameValidation.isValid) {
                                // This is set before the request starts, so a slow call shows
                                // "Adding..." instead of the normal button text.
                                isAdding.value = true
                                addContactTitle(
                                    viewModel = viewModel,
                                    name = addTitle.name,
                                    onAddSuccess = { message ->
                                        isAdding.value = false
                                        toastViewModel.showToast(message, ToastType.Success)
                                        navController.navigate(RouteBuilder.contactTitles()) {
                                            // Setting inclusive to true pops the existing contact
                                            // titles entry and everything above it, including this
                                            // form, before the route is pushed again, so Back does
                                            // not return to the form.
                                            popUpTo(RouteBuilder.contactTitles()) {
                                                inclusive = true
                                            }
                                            // This avoids stacking a second copy of the contact
                                            // titles destination if it is already on top.
                                            launchSingleTop = true
                                        }
                                    },
                                    onApiError = { errorMsg ->
                                        isAdding.value = false
                                        toastViewModel.showToast(errorMsg, ToastType.Error)
                                    }
                                )
                            }
                        },
                        isLoading = isAdding.value,
                        text = "Add Title",
                        loadingText = "Adding..."
                    )
                }
            }
        )
    }
    
    // Toast Host - shows all toasts
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = toastViewModel::dismissToast
    )
}

/**
 * Creates a contact title through the view model and reports the outcome to the callbacks
 */
private fun addContactTitle(
    viewModel: ContactTitlesViewModel,
    name: String,
    onAddSuccess: (String) -> Unit,
    onApiError: (String) -> Unit
) {
    // The name is wrapped in a ContactTitlesModel with 0 as its first argument, and both callbacks
    // are forwarded unchanged.
    viewModel.addContactTitle(
        model = ContactTitlesModel(0, name),
        onSuccess = onAddSuccess,
        onError = onApiError
    )
}
