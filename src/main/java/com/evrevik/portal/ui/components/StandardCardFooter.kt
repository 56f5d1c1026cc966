/*
 * Wraps the card's footer slots by calling content directly, adding no layout.
 */
package com.evrevik.portal.ui.components

import androidx.compose.runtime.Composable

@Composable
internal fun StandardCardFooter(
    content: @Composable () -> Unit
) {
    content()
}
