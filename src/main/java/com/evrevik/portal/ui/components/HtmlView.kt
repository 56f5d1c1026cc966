package com.evrevik.portal.ui.components

import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat

@Composable
fun HtmlView(
    html: String,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    AndroidView(
        factory = { ctx -> TextView(ctx) },
        update = {
            it.apply {
                // Parsing runs on each update, so a view kept for another item shows its html.
                // Images are fetched through HtmlImageGetter during this call.
                text = HtmlCompat.fromHtml(
                    html,
                    HtmlCompat.FROM_HTML_MODE_COMPACT,
                    HtmlImageGetter(context),
                    null
                )
                // Links respond to taps only with a movement method set.
                if (html.contains("href", ignoreCase = true)) {
                    movementMethod = LinkMovementMethod.getInstance()
                }            }
        },
        modifier = modifier.fillMaxWidth()
    )
}
