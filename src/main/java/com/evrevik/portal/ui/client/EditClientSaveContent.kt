/*
 * Renders the save button for a client edit form and checks the form from the ClientUiState each
 * time the button is pressed. Each field's error message goes into a MutableState holder that the
 * caller passes in, so the caller can read the results. Only when every check passes does it set
 * saving to true and call saveClient. The success and error callbacks set saving back to false and
 * show a toast, and isLoading follows that same flag.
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

import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.uistates.ClientUiState
import com.evrevik.portal.utils.validateEmail
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.utils.validateZipCode
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Save button row of the client edit card: validates the form fields and saves the client.
 */
internal class EditClientSaveContent(
    private val clientState: ClientUiState,
    private val viewModel: ClientsViewModel,
    private val clientId: String,
    private val toastViewModel: ToastViewModel,
    private val typeError: MutableState<String?>,
    private val companyNameError: MutableState<String?>,
    private val firstNameError: MutableState<String?>,
    private val lastNameError: MutableState<String?>,
    private val addressError: MutableState<String?>,
    private val cityError: MutableState<String?>,
    private val stateError: MutableState<String?>,
    private val zipError: MutableState<String?>,
    private val emailError: MutableState<String?>,
    private val saving: MutableState<Boolean>,
) {

    /**
     * Called from a card's ColumnScope content. The scope itself is not read.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The Row spans the full width, and Arrangement.End places the single button at its right
        // edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Which fields are checked depends on the client type. First and last name are checked
            // only when type is "Individual", and company name only when it is "Business". For any
            // other type, including an empty one, those three results are null: their error
            // holders are set to null and listOfNotNull leaves them out of results. For example, a
            // "Business" client with an empty companyName gets "Company name is required",
            // hasErrors becomes true, and nothing is saved. Each press overwrites all nine error
            // holders, so the holders always reflect the latest check.
            PrimarySubmitButton(
                onSubmit = {
                    val streetAddressValidation = validateRequiredField(clientState.address1, "Address is required")
                    val cityValidation = validateRequiredField(clientState.city, "City is required")
                    val stateValidation = validateRequiredField(clientState.state, "Select a state")
                    val zipResult = validateZipCode(clientState.zip)
                    val emailResult = validateEmail(clientState.email, "Enter a valid email address", true)
                    val typeValidation = validateRequiredField(clientState.type, "Select a client type")
                    val firstNameValidation =
                        if (clientState.type == "Individual") validateRequiredField(
                            clientState.firstName ?: "",
                            "First name is required",
                        ) else null
                    val lastNameValidation =
                        if (clientState.type == "Individual") validateRequiredField(
                            clientState.lastName ?: "",
                            "Last name is required",
                        ) else null
                    val companyNameValidation =
                        if (clientState.type == "Business") validateRequiredField(
                            clientState.companyName ?: "",
                            "Company name is required",
                        ) else null

                    typeError.value = typeValidation.errorMessage
                    companyNameError.value = companyNameValidation?.errorMessage
                    firstNameError.value = firstNameValidation?.errorMessage
                    lastNameError.value = lastNameValidation?.errorMessage
                    addressError.value = streetAddressValidation.errorMessage
                    cityError.value = cityValidation.errorMessage
                    stateError.value = stateValidation.errorMessage
                    zipError.value = zipResult.errorMessage
                    emailError.value = emailResult.errorMessage

                    val results = listOfNotNull(
                        typeValidation,
                        companyNameValidation,
                        firstNameValidation,
                        lastNameValidation,
                        streetAddressValidation,
                        cityValidation,
                        stateValidation,
                        zipResult,
                        emailResult,
                    )
                    val hasErrors = results.any { !it.isValid }

                    if (!hasErrors) {
                        // Setting the flag before the call switches the button to isLoading and
                        // its "Saving..." label. Only the onSuccess and onError callbacks below
                        // set it back to false.
                        saving.value = true
                        // Every nullable field (companyName, firstName, lastName, address2, email,
                        // notes, flagged) is replaced with "" when it is null. The non-null type,
                        // address1, city, state and zip are passed as they are. The name and
                        // company fields are sent for both client types, even when that type did
                        // not check them.
                        saveClient(
                            viewModel,
                            clientID = clientId,
                            type = clientState.type,
                            companyName = clientState.companyName ?: "",
                            firstName = clientState.firstName ?: "",
                            lastName = clientState.lastName ?: "",
                            address1 = clientState.address1,
                            address2 = clientState.address2 ?: "",
                            city = clientState.city,
                            state = clientState.state,
                            zip = clientState.zip,
                            email = clientState.email ?: "",
                            notes = clientState.notes ?: "",
                            flagged = clientState.flagged ?: "",
                            onSuccess = { msg ->
                                saving.value = false
                                toastViewModel.showToast(msg, ToastType.Success)
                            },
                            onError = { msg ->
                                saving.value = false
                                toastViewModel.showToast(msg, ToastType.Error)
                            },
                        )
                    }
                },
                isLoading = saving.value,
                label = "Save Client",
                loadingLabel = "Saving...",
            )
        }
    }
}
