/*
 * Places a right-aligned save button under the contact form, and validates and saves when it is
 * pressed. All three required fields are checked, and their messages are written into MutableState
 * holders shared with the form fields. The save starts only when every check passes. A shared
 * saving flag drives the button's loading state until either callback clears it, and the result
 * message is shown as a success or error toast.
 */
package com.evrevik.portal.ui.contacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.uistates.ContactUiState
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ContactsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

internal class EditContactRowContent(
    private val contactState: ContactUiState,
    private val viewModel: ContactsViewModel,
    private val toastViewModel: ToastViewModel,
    private val firstNameError: MutableState<String?>,
    private val lastNameError: MutableState<String?>,
    private val titleError: MutableState<String?>,
    private val saving: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.End
        ) {
            PrimarySubmitButton(
                onClick = {
                    validateAndSave()
                },
                isLoading = saving.value,
                text = "Save Contact",
                loadingText = "Saving..."
            )
        }
    }

    /**
     * save button validation
     */
    private fun validateAndSave() {
        // Every field is checked before any state is written, and each result is tagged with a key
        // for the lookups below. The title is required just like the two names.
        val validationResults = listOf(
            "firstName" to validateRequiredField(contactState.firstName, "First name is required"),
            "lastName" to validateRequiredField(contactState.lastName, "Last name is required"),
            "title" to validateRequiredField(contactState.title, "Select a title")
        )

        // All three error states are overwritten on every press, so a message left from an earlier
        // attempt is replaced by the current result.
        firstNameError.value =
            validationResults.find { it.first == "firstName" }?.second?.errorMessage
        lastNameError.value =
            validationResults.find { it.first == "lastName" }?.second?.errorMessage
        titleError.value = validationResults.find { it.first == "title" }?.second?.errorMessage

        // Returning only after all messages are set shows every failing field at once. For
        // example, an empty first name and title give two messages and no save.
        if (validationResults.any { !it.second.isValid }) return

        // The flag is set before saveContact so the button shows its loading text. Both onSuccess
        // and onError clear it, whichever way the save ends.
        saving.value = true
        saveContact(
            viewModel = viewModel,
            contactID = contactState.contactID,
            firstName = contactState.firstName,
            lastName = contactState.lastName,
            title = contactState.title,
            onSuccess = {
                saving.value = false
                toastViewModel.showToast(it, ToastType.Success)
            },
            onError = {
                saving.value = false
                toastViewModel.showToast(it, ToastType.Error)
            }
        )
    }
}
