/*
 * Renders a phone number as tappable text that opens the dialer prefilled with it via a tel: DIAL
 * intent; a blank number renders nothing.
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
fun ClickablePhoneNumber(
    phoneNumber: String,
    textColor: Color = MaterialTheme.colorScheme.primary
) {
    val context = LocalContext.current

    // A whitespace-only number counts as blank, so no empty tap target is laid out.
    if (phoneNumber.isNotBlank()) {
        Text(
            text = phoneNumber,
            fontSize = 14.sp,
            color = textColor,
            modifier = Modifier.clickable {
                // ACTION_DIAL only fills in the dialer and needs no call permission, unlike
                // ACTION_CALL; the number goes into the tel: URI unencoded.
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:$phoneNumber")
                }
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No dialer is installed; the tap does nothing.
                }
            }
        )
    }
}
