/*
 * Holds the app-wide theme type as Compose snapshot state, starting at Default; only setTheme
 * writes it, and composables that read it recompose when it changes.
 */
package com.evrevik.portal.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object ThemeManager {

    // State for current theme
    var currentTheme by mutableStateOf(AppThemes.AppThemeType.Default)
        private set

    fun setTheme(theme: AppThemes.AppThemeType) {
        currentTheme = theme
    }
}
