package com.evrevik.portal.ui.components

import android.content.Context
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun HtmlView(
    html: String,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The text shows at once without its images, then is parsed again off the main thread with
    // them: HtmlImageGetter blocks until each image has loaded, and the image loader finishes its
    // requests on the main thread. Keyed on html, so new html shows at once, not the last parse.
    val parsed by key(html) {
        produceState<Spanned>(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)) {
            value = withContext(Dispatchers.IO) {
                HtmlCompat.fromHtml(
                    html,
                    HtmlCompat.FROM_HTML_MODE_COMPACT,
                    HtmlImageGetter(context),
                    null
                )
            }
        }
    }
    AndroidView(
        factory = { ctx -> TextView(ctx) },
        update = {
            it.apply {
                // Set on each update, so a view kept for another item shows its html.
                text = parsed
                // Links respond to taps only with a movement method set.
                if (html.contains("href", ignoreCase = true)) {
                    movementMethod = LinkMovementMethod.getInstance()
                }            }
        },
        modifier = modifier.fillMaxWidth()
    )
}
