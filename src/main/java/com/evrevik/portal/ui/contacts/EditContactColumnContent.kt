/*
 * Lays out the editable part of a contact form as a vertical stack with 16 dp gaps: first name,
 * last name and a title drop-down. Field values come from the ContactUiState given at
 * construction, and each edit goes to the matching ContactsViewModel update method rather than to
 * local state. Error messages are read from MutableState holders shared with the caller, so any
 * code that writes them changes what these fields show.
 */
package com.evrevik.portal.ui.contacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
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
 * The title options are held in a MutableState, so the caller can fill or replace the list after
 * construction and the drop-down shows the new list on its next recomposition.
 */
internal class EditContactColumnContent(
    private val contactState: ContactUiState,
    private val viewModel: ContactsViewModel,
    private val firstNameError: MutableState<String?>,
    private val lastNameError: MutableState<String?>,
    private val titleOptions: MutableState<List<Pair<String?, String?>>>,
    private val titleError: MutableState<String?>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // A field is marked as an error exactly when its error state holds a message, and that
            // same message is shown as the supporting text below it.
            FloatingLabeledTextField(
                value = contactState.firstName,
                onValueChange = { viewModel.updateFirstName(it) },
                label = "First Name",
                placeholder = "First Name",
                isError = firstNameError.value != null,
                supportingText = firstNameError.value
            )
            Spacer(modifier = Modifier.height(16.dp))
            FloatingLabeledTextField(
                value = contactState.lastName,
                onValueChange = { viewModel.updateLastName(it) },
                label = "Last Name",
                placeholder = "Last Name",
                isError = lastNameError.value != null,
                supportingText = lastNameError.value
            )
            Spacer(modifier = Modifier.height(16.dp))
            FloatingLabeledDropDown(
                value = contactState.title,
                onValueChange = { viewModel.updateTitle(it) },
                label = "Title",
                options = titleOptions.value,
                isError = titleError.value != null,
                supportingText = titleError.value,
            )
        }
    }
}
