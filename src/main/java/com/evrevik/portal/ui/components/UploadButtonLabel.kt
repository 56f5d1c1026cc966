/*
 * Shows "Uploading..." or "Upload" in the theme's onPrimary colour, and recomposes with the new
 * text whenever isUploading changes.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.UploadButtonLabel(isUploading: MutableState<Boolean>) {
    Text(
        if (isUploading.value) "Uploading..." else "Upload",
        color = MaterialTheme.colorScheme.onPrimary,
    )
}
