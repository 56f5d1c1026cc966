/*
 * Shows the scroll drawable as a 20 dp tinted icon labeled for the SOW entry, with no
 * caller-adjustable options.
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
 * SOW icon
 */
@Composable
fun SowIcon() {
    // Changing size or tint here changes every place this icon is used.
    Icon(
        painter = painterResource(id = R.drawable.fal_scroll),
        contentDescription = "SOW",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF8B5E3C)
    )
}
