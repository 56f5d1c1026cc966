package com.evrevik.portal.ui.contacts

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A Material icon of the contact form's buttons and rows.
 */
@Composable
internal fun MaterialIcon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier = Modifier) {
    Icon(imageVector = imageVector, contentDescription = contentDescription, modifier = modifier)
}
