/*
 * Renders a lookup screen where the user enters an existing account number and searches for it.
 * Search first validates the field as required and then calls the view model's lookupClient. On
 * success the screen navigates to the registration route for the returned client ID; on failure
 * the message is shown above the field. The Back button goes to the plain register route.
 */
package com.evrevik.portal.ui.account

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.viewmodels.ClientsViewModel

@Composable
fun Lookup(navController: NavController, viewModel: ClientsViewModel) {
    // Drives the submit button's loading state; it is set true before the lookup and reset to
    // false in the callback whatever the outcome.
    val loading = remember { mutableStateOf(false) }
    // Lookup failure text shown as a red banner; nothing here resets it to null, so it stays until
    // another failure replaces it.
    val errorMessage = remember { mutableStateOf<String?>(null) }


    val accountNumber = remember { mutableStateOf("") }
    // Field-level validation message, kept apart from errorMessage so the text field can show its
    // own error state.
    val accountError = remember { mutableStateOf<String?>(null) }

    Column (
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "What is your current Account #?",
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(32.dp))
        // The banner and its extra spacer are composed only while a message is present, so the
        // layout shifts down when an error appears.
        errorMessage.value?.let { errorMsg ->
            Text(
                text = errorMsg,
                modifier = Modifier.padding(bottom = 8.dp),
                color = Color.Red,
            )
            Spacer(Modifier.height(32.dp))
        }

        // Each press re-runs validation and overwrites accountError from the result keyed
        // "clientID", so a corrected value updates the field error on the next Search.
        val onSearch = {
            val errors = mutableListOf<Pair<String, ValidationResult>>()
            val accountNumberResult = validateRequiredField(accountNumber.value, "Enter account #")
            errors.add("clientID" to accountNumberResult)
            accountError.value = errors.find { it.first == "clientID" }?.second?.errorMessage

            if (errors.all { it.second.isValid }) {
                loading.value = true

                // The callback receives a success flag, a message and the client data; only a
                // success with non-null data navigates.
                viewModel.lookupClient(accountNumber.value) { success, message, userData ->
                    loading.value = false
                    if (success && userData != null) {
                        // The route uses the clientID from the returned data, not the typed text.
                        navController.navigate(RouteBuilder.registerExisting(userData.clientID))
                    } else {
                        // A failed lookup, or a success with null data, lands here.
                        Log.d("Lookup", message)
                        errorMessage.value = message
                    }
                }
            }
        }


        // Typing updates only the value; accountError keeps showing until Search runs again.
        FloatingLabeledTextField(
            value = accountNumber.value,
            onValueChange = {
                accountNumber.value = it
            },
            label = "Account #",
            placeholder = "Enter account #",
            isError = accountError.value != null,
            errorText = accountError.value
        )

        Spacer(Modifier.height(32.dp))

        Row (
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Button(
                onClick = {
                    navController.navigate(RouteBuilder.register())
                },
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.secondary
                )
            ) {
                Text("Back")
            }
            PrimarySubmitButton(
                onClick = onSearch,
                loading = loading.value,
                text = "Search",
                loadingText = "Searching..."
            )
        }
    }
}
