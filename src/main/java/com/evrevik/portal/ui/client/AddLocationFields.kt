/*
 * Renders the editable fields for one client location inside a column, reading every shown value
 * from locationState and sending every edit to the matching update method on
 * ClientLocationsViewModel. The composable keeps no state of its own: the caller owns the option
 * lists and per-field error messages as MutableState holders, and this code only reads them.
 * Because those values are read during composition, a caller that sets or clears an error message
 * triggers a redraw. The selected type decides which name fields appear between the type dropdown
 * and the address fields.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.uistates.LocationUiState
import com.evrevik.portal.viewmodels.ClientLocationsViewModel

@Composable
fun ColumnScope.AddLocationFields(
    locationState: LocationUiState,
    viewModel: ClientLocationsViewModel,
    typeOptions: MutableState<List<Pair<String, String>>>,
    typeError: MutableState<String?>,
    companyNameError: MutableState<String?>,
    firstNameError: MutableState<String?>,
    lastNameError: MutableState<String?>,
    addressError: MutableState<String?>,
    cityError: MutableState<String?>,
    stateOptions: MutableState<List<Pair<String, String>>>,
    stateError: MutableState<String?>,
    zipError: MutableState<String?>
) {
    // The nested column places a 16dp gap between consecutive fields, including the conditional
    // name fields when present.
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // A field shows as invalid exactly when its error message is non-null, and that same
        // message is passed as errorText; this rule repeats for each validated field below.
        FloatingLabeledDropDown(
            text = locationState.type,
            onValueChange = { viewModel.updateType(it) },
            label = "Type",
            options = typeOptions.value,
            isError = typeError.value != null,
            errorText = typeError.value
        )
        
        // Matching is exact and case-sensitive, so a type such as "business" or an empty type
        // shows neither the company nor the personal name fields.
        if (locationState.type == "Business") {
            // Nullable name values are shown as an empty string, so the field renders blank rather
            // than failing on null.
            FloatingLabeledTextField(
                text = locationState.companyName ?: "",
                onValueChange = { viewModel.updateCompanyName(it) },
                label = "Company Name",
                placeholder = "Company Name",
                isError = companyNameError.value != null,
                errorText = companyNameError.value
            )
        } else if (locationState.type == "Individual") {
            // Individuals get two separate fields, each with its own error holder.
            FloatingLabeledTextField(
                text = locationState.firstName ?: "",
                onValueChange = { viewModel.updateFirstName(it) },
                label = "First Name",
                placeholder = "First Name",
                isError = firstNameError.value != null,
                errorText = firstNameError.value
            )
            FloatingLabeledTextField(
                text = locationState.lastName ?: "",
                onValueChange = { viewModel.updateLastName(it) },
                label = "Last Name",
                placeholder = "Last Name",
                isError = lastNameError.value != null,
                errorText = lastNameError.value
            )
        }
        
        FloatingLabeledTextField(
            text = locationState.address1,
            onValueChange = { viewModel.updateAddress1(it) },
            label = "Address",
            placeholder = "Address",
            isError = addressError.value != null,
            errorText = addressError.value
        )
        
        // No error arguments are passed for the second address line, so it is never marked invalid
        // here.
        FloatingLabeledTextField(
            text = locationState.address2 ?: "",
            onValueChange = { viewModel.updateAddress2(it) },
            label = "Suite/Apartment/Etc",
            placeholder = "Suite/Apartment/Etc"
        )
        
        FloatingLabeledTextField(
            text = locationState.city,
            onValueChange = { viewModel.updateCity(it) },
            label = "City",
            placeholder = "City",
            isError = cityError.value != null,
            errorText = cityError.value
        )
        
        FloatingLabeledDropDown(
            text = locationState.state,
            onValueChange = { viewModel.updateState(it) },
            label = "State",
            options = stateOptions.value,
            isError = stateError.value != null,
            errorText = stateError.value
        )
        
        // The Number keyboard type only selects the soft keyboard layout; nothing in this call
        // filters the characters forwarded to updateZip.
        FloatingLabeledTextField(
            text = locationState.zip,
            onValueChange = { viewModel.updateZip(it) },
            label = "Zip Code",
            placeholder = "Zip Code",
            isError = zipError.value != null,
            errorText = zipError.value,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        
        // Notes take no error state, and minLines keeps the box at least ten lines tall even when
        // it is empty.
        FloatingLabeledTextField(
            text = locationState.notes ?: "",
            onValueChange = { viewModel.updateNotes(it) },
            label = "Notes",
            placeholder = "Any extra information can go here.",
            minLines = 10
        )
    }
}
