package com.evrevik.portal.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.evrevik.portal.ui.components.HtmlView

/**
 * Shows html as formatted text: the screens' name for ui.components.HtmlView. One screen names
 * the text htmlContent.
 */
@Composable
fun HtmlText(html: String = "", modifier: Modifier = Modifier, htmlContent: String? = null) {
    HtmlView(html = htmlContent ?: html, modifier = modifier)
}
