/*
 * Renders the details drawable as a 20 dp tinted icon; it takes no parameters, so every caller
 * gets the same look.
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
 * Details icon
 */
@Composable
fun DetailsIcon() {
    // The tint recolors the whole drawable, and screen readers announce the description.
    Icon(
        painter = painterResource(id = R.drawable.fal_list_alt),
        contentDescription = "Details",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF17A2B8)
    )
}
