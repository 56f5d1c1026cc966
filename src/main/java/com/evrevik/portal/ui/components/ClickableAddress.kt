/*
 * Shows a postal address as two or three lines of text and, on tap, sends the same address as a
 * geo: map search to whichever installed app handles ACTION_VIEW.
 */
package com.evrevik.portal.ui.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp

@Composable
fun ClickableAddress(
    address1: String,
    address2: String?,
    city: String,
    state: String,
    zip: String,
    textColor: Color = MaterialTheme.colorScheme.primary,
    // The screens also name textColor color.
    color: Color? = null,
) {
    // When a caller passes color, it wins over textColor; shadowing keeps every Text below reading
    // one name.
    @Suppress("NAME_SHADOWING")
    val textColor = color ?: textColor
    val context = LocalContext.current

    // Build the geo map search query
    val fullAddress = buildString {
        append(address1)
        // A null or blank second line is skipped here and in the displayed text, giving e.g. "1
        // Main St, Springfield, IL 62701".
        if (!address2.isNullOrBlank()) {
            append(", $address2")
        }
        append(", $city, $state $zip")
    }

    // Uri.encode escapes commas and spaces so the whole address travels as a single q value.
    val uri = Uri.parse("geo:0,0?q=${Uri.encode(fullAddress)}")

    Column(
        modifier = Modifier.clickable {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No installed app can show the address, so the tap does nothing.
            }
        }
    ) {
        Text(text = address1, fontSize = 14.sp, color = textColor)
        if (!address2.isNullOrBlank()) {
            Text(text = address2, fontSize = 14.sp, color = textColor)
        }
        Text(text = "$city, $state $zip", fontSize = 14.sp, color = textColor)
    }
}
