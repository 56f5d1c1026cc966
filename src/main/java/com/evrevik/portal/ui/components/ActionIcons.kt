/*
 * Three composables with no parameters, each drawing one 16 dp icon from a drawable along with a
 * spoken description. View and Edit are tinted with the theme's primary color, while Delete uses
 * AppThemes.delete instead.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evrevik.portal.R
import com.evrevik.portal.ui.theme.AppThemes

/**
 * The icons of the list cards' View, Edit and Delete buttons.
 */
@Composable
fun ViewIcon() {
    Icon(
        painter = painterResource(id = R.drawable.fal_eye),
        contentDescription = "View",
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}

/**
 * Same size and tint as ViewIcon; only the drawable and the description differ.
 */
@Composable
fun EditIcon() {
    Icon(
        painter = painterResource(id = R.drawable.fal_pen_to_square),
        contentDescription = "Edit",
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}

@Composable
fun DeleteIcon() {
    // The only one of the three whose tint does not come from MaterialTheme, so it follows
    // AppThemes.delete rather than the color scheme.
    Icon(
        painter = painterResource(id = R.drawable.fal_trash),
        contentDescription = "Delete",
        modifier = Modifier.size(16.dp),
        tint = AppThemes.delete
    )
}
