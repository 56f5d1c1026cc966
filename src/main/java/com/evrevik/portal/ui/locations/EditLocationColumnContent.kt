/*
 * Renders an editable form for one location: a type dropdown, name fields chosen by that type,
 * address lines, city, a state dropdown, zip and notes. Each field reads its text from the
 * LocationUiState held by the instance and sends edits to the matching update method on
 * ClientLocationsViewModel, so the shown value changes once the caller passes in a new state.
 * Error messages and dropdown options live in MutableState holders owned by the caller. Reading
 * their values here makes the form recompose whenever the caller changes them.
 */
package com.evrevik.portal.ui.locations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.uistates.LocationUiState
import com.evrevik.portal.viewmodels.ClientLocationsViewModel

import kotlin.Pair

/**
 * Card content of the location edit screen: the input fields for a location,
 * with name fields depending on whether the location is a business or an individual.
 */
internal class EditLocationColumnContent(
    private val locationState: LocationUiState,
    private val viewModel: ClientLocationsViewModel,
    private val typeOptions: MutableState<List<Pair<String, String>>>,
    private val typeError: MutableState<String?>,
    private val companyNameError: MutableState<String?>,
    private val firstNameError: MutableState<String?>,
    private val lastNameError: MutableState<String?>,
    private val addressError: MutableState<String?>,
    private val cityError: MutableState<String?>,
    private val stateOptions: MutableState<List<Pair<String, String>>>,
    private val stateError: MutableState<String?>,
    private val zipError: MutableState<String?>
) {
    /**
     * The operator lets an instance be called like a function from inside a ColumnScope. The scope
     * argument itself is unused: all fields go into a new Column, left-aligned, with 16dp between
     * them.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
            // A pattern repeated for every validated field: a non-null message in the error holder
            // both switches on the error style and supplies the text shown, while null clears
            // both.
            FloatingLabeledDropDown(
                selectedValue = locationState.type,
                onValueChange = remember(viewModel) { { selected: String -> viewModel.updateType(selected) } },
                label = "Type",
                options = typeOptions.value,
                isError = typeError.value != null,
                errorText = typeError.value
            )
            // The exact, case-sensitive strings "Business" and "Individual" pick the name fields.
            // Any other type value, for example one not yet chosen, shows no name field at all.
            if (locationState.type == "Business") {
                // A null company name is shown as an empty field rather than failing.
                val companyName = locationState.companyName ?: ""
                val onCompanyNameChange: (String) -> Unit = remember(viewModel) { { value: String -> viewModel.updateCompanyName(value) } }
                FloatingLabeledTextField(
                    value = companyName,
                    onValueChange = onCompanyNameChange,
                    label = "Company Name",
                    placeholder = "Company Name",
                    isError = companyNameError.value != null,
                    errorText = companyNameError.value
                )
            } else if (locationState.type == "Individual") {
                // The Individual branch shows two fields, first and last name. Each has its own
                // error holder and falls back to empty text on null.
                val firstName = locationState.firstName ?: ""
                val onFirstNameChange: (String) -> Unit = remember(viewModel) { { value: String -> viewModel.updateFirstName(value) } }
                FloatingLabeledTextField(
                    value = firstName,
                    onValueChange = onFirstNameChange,
                    label = "First Name",
                    placeholder = "First Name",
                    isError = firstNameError.value != null,
                    errorText = firstNameError.value
                )
                val lastName = locationState.lastName ?: ""
                val onLastNameChange: (String) -> Unit = remember(viewModel) { { value: String -> viewModel.updateLastName(value) } }
                FloatingLabeledTextField(
                    value = lastName,
                    onValueChange = onLastNameChange,
                    label = "Last Name",
                    placeholder = "Last Name",
                    isError = lastNameError.value != null,
                    errorText = lastNameError.value
                )
            }
            // address1, like city, state and zip below, is passed as it stands, with no null
            // fallback, unlike the optional fields.
            val address1 = locationState.address1
            val onAddressChange: (String) -> Unit = remember(viewModel) { { value: String -> viewModel.updateAddress1(value) } }
            FloatingLabeledTextField(
                value = address1,
                onValueChange = onAddressChange,
                label = "Address",
                placeholder = "Address",
                isError = addressError.value != null,
                errorText = addressError.value
            )
            // The second address line has no error arguments, so it never shows a validation
            // message.
            val address2 = locationState.address2 ?: ""
            val onAddress2Change: (String) -> Unit = remember(viewModel) { { value: String -> viewModel.updateAddress2(value) } }
            FloatingLabeledTextField(
                value = address2,
                onValueChange = onAddress2Change,
                label = "Suite/Apartment/Etc",
                placeholder = "Suite/Apartment/Etc"
            )
            val city = locationState.city
            val onCityChange: (String) -> Unit = remember(viewModel) { { value: String -> viewModel.updateCity(value) } }
            FloatingLabeledTextField(
                value = city,
                onValueChange = onCityChange,
                label = "City",
                placeholder = "City",
                isError = cityError.value != null,
                errorText = cityError.value
            )
            // The state dropdown offers whatever pairs the caller has put into stateOptions at
            // this recomposition.
            val state = locationState.state
            val onStateChange: (String) -> Unit = remember(viewModel) { { selected: String -> viewModel.updateState(selected) } }
            FloatingLabeledDropDown(
                selectedValue = state,
                onValueChange = onStateChange,
                label = "State",
                options = stateOptions.value,
                isError = stateError.value != null,
                errorText = stateError.value
            )
            val zip = locationState.zip
            val onZipChange: (String) -> Unit = remember(viewModel) { { value: String -> viewModel.updateZip(value) } }
            // The number keyboard type only changes the soft keyboard layout and does not filter
            // typed or pasted characters. Any check on the zip value shows up through zipError.
            FloatingLabeledTextField(
                value = zip,
                onValueChange = onZipChange,
                label = "Zip Code",
                placeholder = "Zip Code",
                isError = zipError.value != null,
                errorText = zipError.value,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            val notes = locationState.notes ?: ""
            val onNotesChange: (String) -> Unit = remember(viewModel) { { value: String -> viewModel.updateNotes(value) } }
            // Notes is optional free text with no error arguments. minLines of 10 keeps the box at
            // least ten lines tall even when it is empty.
            FloatingLabeledTextField(
                value = notes,
                onValueChange = onNotesChange,
                label = "Notes",
                placeholder = "Any extra information can go here.",
                minLines = 10
            )
        }
    }
}
