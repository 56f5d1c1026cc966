/*
 * Renders one phone entry as a row, with the formatted number and an optional extension on the
 * left and a label on the right. PublicFunctions supplies both the displayed number format and the
 * label text. Tapping the number opens the dialer with a digits-only number. ACTION_DIAL only
 * fills in the dialer and does not place the call.
 */
package com.evrevik.portal.ui.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.PhonesModel

@Composable
fun PhoneRow(phone: PhonesModel, color: Color = Color.Gray) {
    // The context is read during composition so the click lambda below can start an activity with
    // it later.
    val context = LocalContext.current

    val phoneNumber = phone.phoneNumber
    val phoneName = phone.phoneName
    val customName = phone.customName
    val workExtension = phone.workExtension

    // Clean the phone number for actual calling
    val cleanNumber = phoneNumber.replace(Regex("[^0-9]"), "")
    // Format for display
    val displayNumber = PublicFunctions.formatPhoneNumber(phoneNumber)
    // For example, "(555) 123-4567" becomes "tel:5551234567", while the formatted text is only
    // used for display.
    val telUri = Uri.parse("tel:$cleanNumber")

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Left: phone number (click to call)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = displayNumber,
                color = MaterialTheme.colorScheme.primary,
                fontSize = 14.sp,
                modifier = Modifier.clickable {
                    val intent = Intent(Intent.ACTION_DIAL, telUri)
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // No dialer is installed; the tap does nothing.
                    }
                }
            )
            // A null, empty or whitespace-only extension hides both the spacer and the label, so
            // no bare "Ext." appears.
            if (!workExtension.isNullOrBlank()) {
                Spacer(modifier = Modifier.width(6.dp))
                // The extension is always drawn in black; the color parameter only applies to the
                // name on the right.
                Text(
                    text = "Ext. $workExtension",
                    color = Color.Black,
                    fontSize = 14.sp
                )
            }
        }

        // Right: phone name (optionally with custom name)
        Text(
            text = PublicFunctions.displayPhoneName(phoneName, customName),
            color = color,
            fontSize = 14.sp
        )
    }
}
