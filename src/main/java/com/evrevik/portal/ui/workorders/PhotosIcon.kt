/*
 * Draws the images drawable as a single-color 20 dp icon that looks the same wherever it appears.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evrevik.portal.R

/**
 * Photos icon
 */
@Composable
fun PhotosIcon() {
    // The tint paints the drawable's shape in one color, and the description is read aloud.
    Icon(
        painter = painterResource(id = R.drawable.fal_images),
        contentDescription = "Photos",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF7D5BA6)
    )
}
