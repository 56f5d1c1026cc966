/*
 * Renders the editable first name, last name and title inputs for a contact, reading each value
 * from contactState and sending every edit to the matching update method on the view model. Error
 * state lives in MutableState holders owned by the caller. A field is marked as in error whenever
 * its holder is non-null, and the holder's text is shown beneath it. Whoever writes those holders
 * controls which messages appear here.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.uistates.ContactUiState
import com.evrevik.portal.viewmodels.ContactsViewModel

/**
 * Nothing is kept locally, so each field shows only what contactState holds and typed text appears
 * once the view model's update is reflected in a new contactState.
 */
@Composable
fun ColumnScope.EditContactFieldsColumn(
    contactState: ContactUiState,
    viewModel: ContactsViewModel,
    firstNameError: MutableState<String?>,
    lastNameError: MutableState<String?>,
    titleOptions: MutableState<List<Pair<String, String>>>,
    titleError: MutableState<String?>
) {
    // A column to hold all the fields
    Column(
        Modifier,
        Arrangement.Top,
        Alignment.Start
    ) {
        // Contact name fields
        FloatingLabeledTextField(
            value = contactState.firstName,
            onValueChange = { viewModel.updateFirstName(it) },
            label = "First Name",
            placeHolder = "First Name",
            isError = firstNameError.value != null,
            supportingText = firstNameError.value
        )
        Spacer(Modifier.height(16.dp))
        FloatingLabeledTextField(
            value = contactState.lastName,
            onValueChange = { viewModel.updateLastName(it) },
            label = "Last Name",
            placeHolder = "Last Name",
            isError = lastNameError.value != null,
            supportingText = lastNameError.value
        )
        Spacer(Modifier.height(16.dp))
        // The dropdown gets the pair list from titleOptions, marks contactState.title as selected
        // and sends the picked value to updateTitle; its error flag follows titleError like the
        // name fields.
        FloatingLabeledDropDown(
            selectedOption = contactState.title,
            onSelectedOption = { viewModel.updateTitle(it) },
            label = "Title",
            options = titleOptions.value,
            isError = titleError.value != null,
            supportingText = titleError.value
        )
    }
}
