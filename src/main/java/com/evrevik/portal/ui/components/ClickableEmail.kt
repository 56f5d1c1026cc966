/*
 * Renders an email address as tappable text that opens a compose screen through a mailto: SENDTO
 * intent; a blank address renders nothing at all.
 */
package com.evrevik.portal.ui.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp

@Composable
fun ClickableEmail(
    email: String,
    textColor: Color = MaterialTheme.colorScheme.primary
) {
    // Read during composition, because a CompositionLocal cannot be read inside the click lambda.
    val context = LocalContext.current

    if (email.isNotBlank()) {
        Text(
            text = email,
            fontSize = 14.sp,
            color = textColor,
            modifier = Modifier.clickable {
                // ACTION_SENDTO with a mailto: URI targets apps that handle that scheme; the
                // address goes in unencoded, as given.
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:$email")
                }
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No email app is installed; the tap does nothing.
                }
            }
        )
    }
}
