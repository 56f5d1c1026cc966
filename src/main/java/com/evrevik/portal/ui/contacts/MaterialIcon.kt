package com.evrevik.portal.ui.contacts

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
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

/**
 * Icons the contact form names beyond Icons.Filled: multiples is the add-another icon of the
 * phone and e-mail sections' add buttons.
 */
internal object Iconify {
    val multiples: ImageVector get() = Icons.Filled.Add
}
