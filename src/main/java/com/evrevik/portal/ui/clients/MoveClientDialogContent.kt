/*
 * Wraps a move-client form in a card-style container. An instance captures every field value,
 * error text, button label and callback when it is built. Invoking it as a composable draws a
 * white rounded Surface and forwards all of them unchanged to MoveClientDialogBody. Apart from
 * isRunning, the captured values cannot change for an instance, so new input needs a new instance.
 */
package com.evrevik.portal.ui.clients

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class MoveClientDialogContent(
    private val moveClientName: String,
    private val onDismiss: () -> Unit,
    private val firstName: String,
    private val onFirstNameChange: (String) -> Unit,
    private val firstNameError: String,
    private val lastName: String,
    private val onLastNameChange: (String) -> Unit,
    private val lastNameError: String,
    private val birthDate: String,
    private val onBirthDateChange: (String) -> Unit,
    private val birthDateError: String,
    private val onClearFields: () -> Unit,
    private val onConfirm: () -> Unit,
    private val confirmButtonText: String,
    private val isRunningText: String,
    private val dismissButtonText: String,
    private val isRunning: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(6.dp),
            color = Color.White,
            shadowElevation = 12.dp
        ) {
            // Arguments go by position, so their order must match MoveClientDialogBody's parameter
            // order. isRunning is handed over as the MutableState itself, not its current value.
            MoveClientDialogBody(
                moveClientName,
                onDismiss,
                firstName,
                onFirstNameChange,
                firstNameError,
                lastName,
                onLastNameChange,
                lastNameError,
                birthDate,
                onBirthDateChange,
                birthDateError,
                onClearFields,
                onConfirm,
                confirmButtonText,
                isRunningText,
                dismissButtonText,
                isRunning
            )
        }
    }
}
