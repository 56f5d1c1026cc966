/*
 * Renders the "Save Location" button for the location edit form and runs the save when it is
 * clicked. A click first validates the edited fields and writes each field's message into the
 * error holder the caller passed in. A save starts only when every check passes. The saving flag
 * is set before the call to saveLocation and cleared in both its success and error callbacks, and
 * each callback shows a toast. After a successful save, the name fields that do not belong to the
 * chosen type are cleared in the view model.
 */
package com.evrevik.portal.ui.locations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.uistates.LocationUiState
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.utils.validateZipCode
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

private class EditLocationSaveButtonContent(
    private val locationState: LocationUiState,
    private val viewModel: ClientLocationsViewModel,
    private val locationId: Int,
    private val toastViewModel: ToastViewModel,
    private val typeError: MutableState<String?>,
    private val companyNameError: MutableState<String?>,
    private val firstNameError: MutableState<String?>,
    private val lastNameError: MutableState<String?>,
    private val addressError: MutableState<String?>,
    private val cityError: MutableState<String?>,
    private val stateError: MutableState<String?>,
    private val zipError: MutableState<String?>,
    private val saving: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            // Keyed on these four values, so a new locationState instance gives a handler that
            // validates the new values instead of the old ones.
            val onSave = remember(locationState, viewModel, locationId, toastViewModel) {
                {
                    onSaveClick(
                        locationState, viewModel, locationId, typeError, companyNameError,
                        firstNameError, lastNameError, addressError, cityError, stateError, zipError,
                        saving, toastViewModel
                    )
                }
            }
            PrimarySubmitButton(
                onClick = onSave,
                isSaving = saving.value,
                text = "Save Location",
                savingText = "Saving..."
            )
        }
    }

    private fun onSaveClick(
        locationState: LocationUiState,
        viewModel: ClientLocationsViewModel,
        locationId: Int,
        typeError: MutableState<String?>,
        companyNameError: MutableState<String?>,
        firstNameError: MutableState<String?>,
        lastNameError: MutableState<String?>,
        addressError: MutableState<String?>,
        cityError: MutableState<String?>,
        stateError: MutableState<String?>,
        zipError: MutableState<String?>,
        saving: MutableState<Boolean>,
        toastViewModel: ToastViewModel
    ) {
        // Holds pairs of field key and validation result. A field that does not apply to the
        // selected type is never added, so its lookup below finds nothing and its error becomes
        // null. For example, with type "Business", no "firstName" entry is added, and
        // firstNameError is cleared of any message left from an earlier "Individual" attempt.
        val validations = mutableListOf<Pair<String, ValidationResult>>()
        validations.add("type" to validateRequiredField(locationState.type, "Select a type"))
        // A null company name is checked as an empty string, so a missing value is validated
        // instead of skipped.
        if (locationState.type == "Business") validations.add("companyName" to validateRequiredField(locationState.companyName ?: "", "Company name is required"))
        if (locationState.type == "Individual") {
            validations.add("firstName" to validateRequiredField(locationState.firstName ?: "", "First name is required"))
            validations.add("lastName" to validateRequiredField(locationState.lastName ?: "", "Last name is required"))
        }
        validations.add("address" to validateRequiredField(locationState.address1, "Address is required"))
        validations.add("city" to validateRequiredField(locationState.city, "City is required"))
        validations.add("state" to validateRequiredField(locationState.state, "Select a state"))
        validations.add("zip" to validateZipCode(locationState.zip))

        // Every error holder is rewritten on each click. Each takes the result's errorMessage, or
        // null when that field was not validated for this type.
        typeError.value = validations.find { it.first == "type" }?.second?.errorMessage
        companyNameError.value = validations.find { it.first == "companyName" }?.second?.errorMessage
        firstNameError.value = validations.find { it.first == "firstName" }?.second?.errorMessage
        lastNameError.value = validations.find { it.first == "lastName" }?.second?.errorMessage
        addressError.value = validations.find { it.first == "address" }?.second?.errorMessage
        cityError.value = validations.find { it.first == "city" }?.second?.errorMessage
        stateError.value = validations.find { it.first == "state" }?.second?.errorMessage
        zipError.value = validations.find { it.first == "zip" }?.second?.errorMessage

        // A type other than "Business" or "Individual" is checked only on type, address, city,
        // state and zip.
        val allValid = validations.all { it.second.isValid }
        if (!allValid) return

        // Set only after validation passes. An invalid click therefore never shows the saving
        // text.
        saving.value = true
        val type = locationState.type
        // Names for the other type are sent as empty strings even if the state still holds them,
        // so only the chosen type's name fields are saved.
        val companyName = if (locationState.type == "Business") locationState.companyName ?: "" else ""
        val firstName = if (locationState.type == "Individual") locationState.firstName ?: "" else ""
        val lastName = if (locationState.type == "Individual") locationState.lastName ?: "" else ""
        val address = locationState.address1
        val line2 = locationState.address2 ?: ""
        val city = locationState.city
        val state = locationState.state
        val zip = locationState.zip
        val notes = locationState.notes ?: ""
        saveLocation(
            viewModel, locationId, type, companyName, firstName, lastName,
            address, line2, city, state, zip, notes,
            onSuccess = { message ->
                saving.value = false
                // Clear the name fields that don't belong to the saved location type
                if (locationState.type == "Business") {
                    // Any type other than "Business", including "Individual", takes the else
                    // branch below and clears only the company name.
                    viewModel.updateFirstName("")
                    viewModel.updateLastName("")
                } else {
                    viewModel.updateCompanyName("")
                }
                toastViewModel.showToast(message, ToastType.Success)
            },
            onError = { errorMessage ->
                saving.value = false
                toastViewModel.showToast(errorMessage, ToastType.Error)
            }
        )
    }
}
