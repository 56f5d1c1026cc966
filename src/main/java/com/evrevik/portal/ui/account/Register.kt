/*
 * Choice screen at the start of registration, with no state of its own. Each of its two buttons
 * pushes one registration route onto the back stack, so Back returns here. The text link instead
 * replaces the back stack down to the sign-in screen.
 */
package com.evrevik.portal.ui.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder

/**
 * The start of registration: an existing client looks up their account # (registerLookup), a new
 * one creates the account first (registerNew). Both end with a user who can sign in.
 */
@Composable
fun Register(navController: NavController) {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            "Register",
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(8.dp))
        Text("Are you already a client?", textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))

        // Pushes the lookup route with no arguments; the account number is entered on that screen,
        // not here.
        Button(
            onClick = { navController.navigate(RouteBuilder.registerLookup()) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(4.dp)
        ) {
            Text("I have an Account #")
        }
        Spacer(Modifier.height(12.dp))
        // Drawn in the theme's secondary color so it stands apart from the first button; apart
        // from that, it behaves the same way, pushing its own route.
        Button(
            onClick = { navController.navigate(RouteBuilder.registerNew()) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
        ) {
            Text("I am a New Client")
        }
        Spacer(Modifier.height(16.dp))

        // popUpTo with inclusive drops any sign-in entry on the back stack and everything above
        // it, this screen included, before a new sign-in screen opens.
        TextButton(onClick = {
            navController.navigate(RouteBuilder.login()) {
                popUpTo(RouteBuilder.login()) { inclusive = true }
            }
        }) {
            Text("Back to Sign In")
        }
    }
}
