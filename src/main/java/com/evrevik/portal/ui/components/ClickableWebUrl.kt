package com.evrevik.portal.ui.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp

/**
 * A web address that opens in the browser, like ClickableEmail. An address without a scheme gets
 * https://, so "example.com" opens https://example.com. A blank one renders nothing.
 */
@Composable
fun ClickableWebUrl(url: String) {
    val context = LocalContext.current
    if (url.isNotBlank()) {
        Text(
            text = url,
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.clickable {
                val address = if (url.contains("://")) url else "https://$url"
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(address)))
                } catch (e: ActivityNotFoundException) {
                    // No installed app can open the address, so the tap does nothing.
                }
            }
        )
    }
}
