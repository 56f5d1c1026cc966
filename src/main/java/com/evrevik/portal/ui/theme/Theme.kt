/*
 * Wraps content in MaterialTheme with the color scheme for a theme type, by default the one held
 * in ThemeManager, and the default Material 3 typography.
 */
package com.evrevik.portal.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable

val Typography = Typography()

@Composable
fun PortalTheme(
    type: AppThemes.AppThemeType = ThemeManager.currentTheme,
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = AppThemes.getColorScheme(type),
        typography = Typography,
        content = content
    )
}
