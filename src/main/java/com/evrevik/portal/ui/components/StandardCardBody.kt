/*
 * Wraps the card's body slots by calling content directly, adding no layout.
 */
package com.evrevik.portal.ui.components

import androidx.compose.runtime.Composable

@Composable
internal fun StandardCardBody(
    content: @Composable () -> Unit
) {
    content()
}
