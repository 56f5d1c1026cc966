/*
 * Validates the contact form when the save button is pressed and writes each field's result into
 * the caller's error holders. Only if all three fields pass does it build a ContactsModel from
 * contactState and ask the view model to save it. The saving flag is set to true before the call
 * and back to false in both the success and error callbacks. While it is true, the button shows
 * its pending text. The outcome message is shown as a success or error toast.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.evrevik.portal.models.ContactsModel
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.uistates.ContactUiState
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ContactsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * On every click all three error holders are reassigned from the latest results, so messages from
 * an earlier attempt do not outlive a new one.
 */
@Composable
fun ColumnScope.EditContactSaveButtonRow(
    contactState: ContactUiState,
    viewModel: ContactsViewModel,
    toastViewModel: ToastViewModel,
    firstNameError: MutableState<String?>,
    lastNameError: MutableState<String?>,
    titleError: MutableState<String?>,
    saving: MutableState<Boolean>
) {
    // Row for the Save Button
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        // All three fields are checked before the early return, so every failing field shows its
        // message at once. For example, if validateRequiredField reports only the first name
        // invalid, firstNameError gets "First name is required", the other two take their own
        // results, any() finds the invalid entry, and the click returns before saving is set or
        // saveContact is called.
        PrimarySubmitButton(
            onClick = {
                val results = listOf(
                    "firstName" to validateRequiredField(contactState.firstName, "First name is required"),
                    "lastName" to validateRequiredField(contactState.lastName, "Last name is required"),
                    "title" to validateRequiredField(contactState.title, "Select a title")
                )

                firstNameError.value = results.firstOrNull { it.first == "firstName" }?.second?.errorMessage
                lastNameError.value = results.firstOrNull { it.first == "lastName" }?.second?.errorMessage
                titleError.value = results.firstOrNull { it.first == "title" }?.second?.errorMessage

                if (results.any { !it.second.isValid }) return@PrimarySubmitButton
                saving.value = true
                viewModel.saveContact(
                    model = ContactsModel(
                        contactID = contactState.contactID,
                        firstName = contactState.firstName,
                        lastName = contactState.lastName,
                        title = contactState.title
                    ),
                    onSuccess = { successMessage ->
                        saving.value = false
                        toastViewModel.showToast(successMessage, ToastType.Success)
                    },
                    onError = { error ->
                        saving.value = false
                        toastViewModel.showToast(error, ToastType.Error)
                    }
                )
            },
            isLoading = saving.value,
            text = "Save Contact",
            pendingText = "Saving..."
        )
    }
}
