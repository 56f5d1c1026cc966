/*
 * Sends a password-reset request for an e-mail address and shows the server's reply above the
 * field. Four pieces of remembered state drive the screen: the address as typed, its validation
 * error, the last result and a sending flag that switches the button to its loading text. A press
 * first clears the old result, then validates the trimmed address, and only a valid one reaches
 * UserViewModel.forgotPassword. The reply comes back through a callback that clears the sending
 * flag and picks the text to show.
 */
package com.evrevik.portal.ui.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.utils.validateEmail
import com.evrevik.portal.viewmodels.UserViewModel
import org.json.JSONObject

/**
 * Asks the server to mail a temporary password to the given e-mail address. Signing in with it
 * leads to the forced password change.
 */
@Composable
fun ForgotPassword(navController: NavController, viewModel: UserViewModel) {
    // Kept exactly as typed; trimming happens only when it is validated and sent, so the field
    // never rewrites what the user enters.
    var email by remember { mutableStateOf("") }
    // Null means valid or not yet checked; any text both marks the field as in error and is shown
    // under it.
    var emailError by remember { mutableStateOf<String?>(null) }
    // The server's answer, shown green on success and red on failure.
    var result by remember { mutableStateOf<Pair<Boolean, String>?>(null) }
    // Set just before the request and cleared first thing in its callback, so the button shows
    // "Sending..." for the whole round trip.
    var sending by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            "Forgot your password?",
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(8.dp))
        Text("Enter your email and we will send you a temporary password.", textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))

        // The pair is taken apart into its success flag and its message; with no result yet,
        // nothing is drawn here.
        result?.let { (success, message) ->
            Text(
                message,
                color = if (success) AppThemes.success else Color.Red,
                modifier = Modifier.padding(bottom = 16.dp)
            )
        }

        FloatingLabeledTextField(
            value = email,
            onValueChange = { email = it },
            label = "Email",
            placeholder = "Enter your email",
            isError = emailError != null,
            errorMessage = emailError,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )
        Spacer(Modifier.height(24.dp))

        // Each press sets result to null before validating, so a message from an earlier attempt
        // never sits beside a new validation error.
        PrimarySubmitButton(
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                result = null
                emailError = validateEmail(email.trim()).errorMessage
                if (emailError == null) {
                    sending = true
                    // The callback's message may be null; success alone then chooses between the
                    // two fallback texts below.
                    viewModel.forgotPassword(email.trim()) { success, message ->
                        sending = false
                        // A refusal comes as the raw error body: its message is shown when it is JSON.
                        val text = message?.let { runCatching { JSONObject(it).getString("message") }.getOrDefault(it) }
                        // For example, {"message":"No such user"} shows "No such user". A body
                        // that is not JSON, such as "Bad gateway", or JSON with no message key,
                        // such as {}, makes the parse throw, so the raw body is shown. A null
                        // message shows "Check your email." on success and "Something went wrong."
                        // on failure.
                        result = success to (text ?: if (success) "Check your email." else "Something went wrong.")
                    }
                }
            },
            loading = sending,
            text = "Send Temporary Password",
            loadingText = "Sending..."
        )
        Spacer(Modifier.height(16.dp))

        // popUpTo with inclusive removes the sign-in entry from the back stack, along with
        // everything above it, before a new sign-in screen opens. Back from sign-in therefore does
        // not return to this form.
        TextButton(onClick = {
            navController.navigate(RouteBuilder.login()) {
                popUpTo(RouteBuilder.login()) { inclusive = true }
            }
        }) {
            Text("Back to Sign In")
        }
    }
}
