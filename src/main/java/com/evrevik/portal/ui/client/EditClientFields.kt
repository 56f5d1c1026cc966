/*
 * Renders the client edit form as one vertical column of labeled text fields and drop-downs.
 * Current values are read from a ClientUiState, and each edit is routed to a matching update
 * method on ClientsViewModel. Option lists and validation messages arrive as MutableState holders
 * owned by the caller. A field shows its error only while its holder is non-null, and this class
 * reads those holders but never writes them. Which name fields appear depends on the type string,
 * so a type change shows up once a new clientState reaches this class.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.uistates.ClientUiState
import com.evrevik.portal.viewmodels.ClientsViewModel

// Content of the client edit card: type, contact, address, flag and notes fields.
internal class EditClientFields(
    private val clientState: ClientUiState,
    private val viewModel: ClientsViewModel,
    private val typeOptions: MutableState<List<Pair<String, String>>>,
    private val typeError: MutableState<String?>,
    private val emailError: MutableState<String?>,
    private val companyNameError: MutableState<String?>,
    private val firstNameError: MutableState<String?>,
    private val lastNameError: MutableState<String?>,
    private val addressError: MutableState<String?>,
    private val cityError: MutableState<String?>,
    private val stateOptions: MutableState<List<Pair<String, String>>>,
    private val stateError: MutableState<String?>,
    private val zipError: MutableState<String?>,
    private val flaggedOptions: MutableState<List<Pair<String, String>>>,
) {
    /**
     * Declaring invoke as an operator lets callers draw the form by calling the instance itself
     * with a ColumnScope, the way a composable function is called.
     */
    @Composable
    operator fun invoke(standardCard: ColumnScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The type chosen here is the value the Business/Individual branch below compares
            // against. Its error appears whenever typeError holds any message.
            FloatingLabeledDropDown(
                value = clientState.type,
                onValueChange = { viewModel.updateType(it) },
                label = "Type",
                options = typeOptions.value,
                showError = typeError.value != null,
                errorMessage = typeError.value
            )

            Spacer(modifier = Modifier.height(16.dp))
            // A null email is shown as an empty string, and the same fallback is used for the
            // other nullable values below.
            val email = clientState.email ?: ""
            FloatingLabeledTextField(
                value = email,
                onValueChange = { viewModel.updateEmail(it) },
                label = "Email",
                placeholder = "Email",
                showError = emailError.value != null,
                errorMessage = emailError.value
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Business clients have a company name, individuals a first and last name.
            if (clientState.type == "Business") {
                // The type comparisons are exact and case-sensitive. A value such as "business",
                // or an empty type, matches neither branch, so no name fields are drawn.
                val companyName = clientState.companyName ?: ""
                FloatingLabeledTextField(
                    value = companyName,
                    onValueChange = { viewModel.updateCompanyName(it) },
                    label = "Company Name",
                    placeholder = "Company Name",
                    showError = companyNameError.value != null,
                    errorMessage = companyNameError.value
                )
                Spacer(modifier = Modifier.height(16.dp))
            } else if (clientState.type == "Individual") {
                // First and last name each have their own error holder, so either one can be
                // flagged alone.
                val firstName = clientState.firstName ?: ""
                FloatingLabeledTextField(
                    value = firstName,
                    onValueChange = { viewModel.updateFirstName(it) },
                    label = "First Name",
                    placeholder = "First Name",
                    showError = firstNameError.value != null,
                    errorMessage = firstNameError.value
                )
                Spacer(modifier = Modifier.height(16.dp))
                val lastName = clientState.lastName ?: ""
                FloatingLabeledTextField(
                    value = lastName,
                    onValueChange = { viewModel.updateLastName(it) },
                    label = "Last Name",
                    placeholder = "Last Name",
                    showError = lastNameError.value != null,
                    errorMessage = lastNameError.value
                )
                Spacer(modifier = Modifier.height(16.dp))
            }

            // Address, city, state and zip are drawn for every type. When neither name branch
            // matches, the form goes straight from email to here. Address1 and city are passed
            // without the empty-string fallback used for the nullable fields.
            val address1 = clientState.address1
            FloatingLabeledTextField(
                value = address1,
                onValueChange = { viewModel.updateAddress1(it) },
                label = "Address",
                placeholder = "Address",
                showError = addressError.value != null,
                errorMessage = addressError.value
            )

            Spacer(modifier = Modifier.height(16.dp))
            // This is the only address field with no error wiring, so it never shows a validation
            // message.
            val address2 = clientState.address2 ?: ""
            FloatingLabeledTextField(
                value = address2,
                onValueChange = { viewModel.updateAddress2(it) },
                label = "Suite/Apartment/Etc",
                placeholder = "Suite/Apartment/Etc"
            )

            Spacer(modifier = Modifier.height(16.dp))
            val city = clientState.city
            FloatingLabeledTextField(
                value = city,
                onValueChange = { viewModel.updateCity(it) },
                label = "City",
                placeholder = "City",
                showError = cityError.value != null,
                errorMessage = cityError.value
            )
            Spacer(modifier = Modifier.height(16.dp))

            // The state drop-down takes its choices from stateOptions.value, so replacing that
            // list changes the choices on the next recomposition.
            FloatingLabeledDropDown(
                value = clientState.state,
                onValueChange = { viewModel.updateState(it) },
                label = "State",
                options = stateOptions.value,
                showError = stateError.value != null,
                errorMessage = stateError.value
            )
            Spacer(modifier = Modifier.height(16.dp))

            // The numeric keyboard type only selects which keyboard is shown. Whatever text the
            // field accepts is still passed to updateZip unchanged.
            FloatingLabeledTextField(
                value = clientState.zip,
                onValueChange = { viewModel.updateZip(it) },
                label = "Zip Code",
                placeholder = "Zip Code",
                showError = zipError.value != null,
                errorMessage = zipError.value,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )

            Spacer(modifier = Modifier.height(16.dp))
            // Flagged is a drop-down with no error display. A null value is shown as an empty
            // selection string.
            val flagged = clientState.flagged ?: ""
            FloatingLabeledDropDown(
                value = flagged,
                onValueChange = { viewModel.updateFlagged(it) },
                label = "Flagged",
                options = flaggedOptions.value
            )
            Spacer(modifier = Modifier.height(16.dp))
            val notes = clientState.notes ?: ""
            // Notes may grow to ten visible lines, and the placeholder text appears only while the
            // field is empty.
            FloatingLabeledTextField(
                value = notes,
                onValueChange = { viewModel.updateNotes(it) },
                label = "Notes",
                placeholder = "Any extra information can go here.",
                maxLines = 10,
            )
        }

    }
}
