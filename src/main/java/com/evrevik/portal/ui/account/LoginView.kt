/*
 * Sign-in form that checks both fields as required, sends the trimmed e-mail and the untrimmed
 * password through AccountViewModel.login, and turns the result into a message. The message is set
 * before the result goes to the caller, so if the caller keeps this screen open, the reason is
 * already on screen. The two links below the button push the forgot-password and registration
 * routes on top of this screen.
 */
package com.evrevik.portal.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.LoginResult
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.AccountViewModel

/**
 * The sign-in form. The result of each attempt goes to onLoginResult, which decides where to go
 * next; this screen only says why it stayed (bad credentials, no server).
 */
@Composable
fun LoginView(navController: NavController, onLoginResult: (LoginResult) -> Unit) {
    // viewModel() returns the AccountViewModel held by the current ViewModelStoreOwner. It is
    // created on first use and then kept across recompositions and configuration changes.
    val viewModel: AccountViewModel = viewModel()

    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var emailError by remember { mutableStateOf<String?>(null) }
    var passwordError by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    var signingIn by remember { mutableStateOf(false) }

    // Stored as a value and given to the button as its onClick. The old message is cleared first,
    // and both fields are validated before either result is checked, so both errors can appear
    // after one press.
    val onSignIn = {
        message = null
        emailError = validateRequiredField(email, "Email is required").errorMessage
        passwordError = validateRequiredField(password, "Password is required").errorMessage

        if (emailError == null && passwordError == null) {
            // Cleared first inside the callback, whatever the result, so the button leaves its
            // loading state even when the sign-in fails.
            signingIn = true
            // Only the e-mail is trimmed; the password goes as typed, because spaces may be part
            // of it.
            viewModel.login(email.trim(), password) { result ->
                signingIn = false
                // This when is an expression with no else, so it compiles only while these four
                // cases cover LoginResult. Any new result type must get its message here. Success
                // leaves no message, because the caller moves on.
                message = when (result) {
                    is LoginResult.InvalidCredentials -> "The email or password is incorrect."
                    is LoginResult.ServerError -> "The server could not be reached. Please try again."
                    is LoginResult.PasswordReset -> "Your password must be changed before you sign in."
                    is LoginResult.Success -> null
                }
                // Called after the message is set, for every result; the caller decides whether to
                // navigate or to stay on this screen.
                onLoginResult(result)
            }
        }
    }

    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            "Sign in to your account",
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(24.dp))

        message?.let {
            Text(it, color = Color.Red, modifier = Modifier.padding(bottom = 16.dp))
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
        Spacer(Modifier.height(16.dp))
        // isPassword hides the characters; the password keyboard type by itself does not mask
        // input.
        FloatingLabeledTextField(
            value = password,
            onValueChange = { password = it },
            label = "Password",
            placeholder = "Enter your password",
            isError = passwordError != null,
            errorMessage = passwordError,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            isPassword = true
        )
        Spacer(Modifier.height(24.dp))

        PrimarySubmitButton(
            modifier = Modifier.fillMaxWidth(),
            onClick = onSignIn,
            loading = signingIn,
            text = "Sign In",
            loadingText = "Signing in..."
        )
        Spacer(Modifier.height(16.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Navigates without popping, so Back from the forgot-password screen returns to this
            // form.
            TextButton(onClick = { navController.navigate(RouteBuilder.forgotPassword()) }) {
                Text("Forgot password?")
            }
            TextButton(onClick = { navController.navigate(RouteBuilder.register()) }) {
                Text("Register")
            }
        }
    }
}
