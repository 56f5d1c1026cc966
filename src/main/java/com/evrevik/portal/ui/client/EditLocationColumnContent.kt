/*
 * Renders an editable form for one client location as a Compose column. Each field shows a value
 * read from locationState and hands every edit to a matching update method on
 * ClientLocationsViewModel, so this class never changes location data itself. Dropdown options and
 * validation messages come in as MutableState holders shared with the caller. Reading their value
 * inside the composable lets a change to any holder redraw the affected field. A field is marked
 * as in error exactly when its message is non-null, and that same message is shown as its error
 * text.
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

/**
 * The class only reads these holders and never assigns to them. The option lists are string pairs
 * handed straight to the dropdowns.
 */
internal class EditLocationColumnContent(
    private val locationState: LocationUiState,
    private val viewModel: ClientLocationsViewModel,
    private val typeOptionsState: MutableState<List<Pair<String, String>>>,
    private val typeErrorState: MutableState<String?>,
    private val companyNameErrorState: MutableState<String?>,
    private val firstNameErrorState: MutableState<String?>,
    private val lastNameErrorState: MutableState<String?>,
    private val addressErrorState: MutableState<String?>,
    private val cityErrorState: MutableState<String?>,
    private val stateOptionsState: MutableState<List<Pair<String, String>>>,
    private val stateErrorState: MutableState<String?>,
    private val zipErrorState: MutableState<String?>
) {
    /**
     * The invoke operator lets an instance be called like a composable function. The fields are
     * emitted in a fixed order: type, name fields, address, suite, city, state, zip and notes.
     */
    @Composable
    operator fun invoke(standardCardScope: ColumnScope) {
        // spacedBy puts 16 dp between neighbouring fields only, not before the first or after the
        // last.
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // The type chosen here decides which name fields follow. A value other than "Business"
            // or "Individual", an empty one included, shows no name field at all.
            FloatingLabeledDropDown(
                currentValue = locationState.type,
                onValueChange = { viewModel.updateType(it) },
                label = "Type",
                options = typeOptionsState.value,
                isError = typeErrorState.value != null,
                errorMessage = typeErrorState.value
            )
            // Business locations take a company name, individual ones a first and last name.
            if (locationState.type == "Business") {
                // A null companyName is shown as an empty field rather than the text "null". The
                // same ?: "" fallback is used for the other optional fields.
                FloatingLabeledTextField(
                    currentValue = locationState.companyName ?: "",
                    onValueChange = { viewModel.updateCompanyName(it) },
                    label = "Company Name",
                    placeholder = "Company Name",
                    isError = companyNameErrorState.value != null,
                    errorMessage = companyNameErrorState.value
                )
            } else if (locationState.type == "Individual") {
                // First and last name each keep their own error holder, so either one can be
                // flagged alone.
                FloatingLabeledTextField(
                    currentValue = locationState.firstName ?: "",
                    onValueChange = { viewModel.updateFirstName(it) },
                    label = "First Name",
                    placeholder = "First Name",
                    isError = firstNameErrorState.value != null,
                    errorMessage = firstNameErrorState.value
                )
                FloatingLabeledTextField(
                    currentValue = locationState.lastName ?: "",
                    onValueChange = { viewModel.updateLastName(it) },
                    label = "Last Name",
                    placeholder = "Last Name",
                    isError = lastNameErrorState.value != null,
                    errorMessage = lastNameErrorState.value
                )
            }
            // address1, city and zip are passed without a fallback, unlike the optional fields.
            FloatingLabeledTextField(
                currentValue = locationState.address1,
                onValueChange = { viewModel.updateAddress1(it) },
                label = "Address",
                placeholder = "Address",
                isError = addressErrorState.value != null,
                errorMessage = addressErrorState.value
            )
            // The suite field has no error holder, so it is never shown as invalid.
            FloatingLabeledTextField(
                currentValue = locationState.address2 ?: "",
                onValueChange = { viewModel.updateAddress2(it) },
                label = "Suite/Apartment/Etc",
                placeholder = "Suite/Apartment/Etc"
            )
            FloatingLabeledTextField(
                currentValue = locationState.city,
                onValueChange = { viewModel.updateCity(it) },
                label = "City",
                placeholder = "City",
                isError = cityErrorState.value != null,
                errorMessage = cityErrorState.value
            )
            // The state dropdown follows the same pattern as type, with its own options and error
            // holders.
            FloatingLabeledDropDown(
                currentValue = locationState.state,
                onValueChange = { viewModel.updateState(it) },
                label = "State",
                options = stateOptionsState.value,
                isError = stateErrorState.value != null,
                errorMessage = stateErrorState.value
            )
            // KeyboardType.Number only asks for a numeric soft keyboard. Nothing here filters the
            // text passed to updateZip.
            FloatingLabeledTextField(
                currentValue = locationState.zip,
                onValueChange = { viewModel.updateZip(it) },
                label = "Zip Code",
                placeholder = "Zip Code",
                isError = zipErrorState.value != null,
                errorMessage = zipErrorState.value,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            // Notes is the only field given maxLines, set to 10, and like the suite field it has
            // no error state.
            FloatingLabeledTextField(
                currentValue = locationState.notes ?: "",
                onValueChange = { viewModel.updateNotes(it) },
                label = "Notes",
                placeholder = "Any extra information can go here.",
                maxLines = 10
            )
        }
    }
}
