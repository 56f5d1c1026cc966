/*
 * Draws a full-width, centered empty-state message on a faint warning-tinted band, and
 * NoResultsMessage and NoResultsCard both forward to NoResults with its default text.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrevik.portal.ui.theme.AppThemes

@Composable
fun NoResults(message: String = "No results found.") {
    // Modifier order matters here: the first padding insets the band 12dp from each side before
    // the background is painted, and the padding after the background adds 24dp of space above and
    // below the text inside the tint.
    Box(
        modifier = Modifier
            .padding(horizontal = 12.dp, vertical = 0.dp)
            .fillMaxWidth()
            .background(AppThemes.warning.copy(alpha = 0.15f))
            .padding(vertical = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        // The typography copy keeps bodyLarge's other attributes and only overrides size and
        // weight.
        Text(
            text = message,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            ),
            color = AppThemes.warningText
        )
    }
}

/**
 * The list screens' names for NoResults with its default text. NoResultsCard is given the list's
 * current view, which does not change the text.
 */
@Composable
fun NoResultsMessage() = NoResults()

@Composable
fun NoResultsCard(@Suppress("UNUSED_PARAMETER") view: String? = null) = NoResults()
