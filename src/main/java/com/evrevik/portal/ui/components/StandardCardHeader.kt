/*
 * Wraps the card's header content by calling it directly, adding no layout.
 */
package com.evrevik.portal.ui.components

import androidx.compose.runtime.Composable

@Composable
internal fun StandardCardHeader(content: @Composable () -> Unit) {
    content()
}
