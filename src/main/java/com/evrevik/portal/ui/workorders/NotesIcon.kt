/*
 * Renders the sticky-note drawable as a fixed 20 dp icon that callers cannot resize or recolor.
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
 * Notes icon
 */
@Composable
fun NotesIcon() {
    // The size is set here rather than passed in, and the description gives accessibility services
    // a label.
    Icon(
        painter = painterResource(id = R.drawable.fal_note_sticky),
        contentDescription = "Notes",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFFFFC107)
    )
}
