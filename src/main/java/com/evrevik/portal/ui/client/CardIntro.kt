package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Header of a form card: its title and a line that says what the card holds.
 */
@Composable
internal fun CardIntro(title: String, subtitle: String) {
    Column(modifier = Modifier.padding(4.dp)) {
        Text(title, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, fontSize = 13.sp, color = Color.Gray)
    }
}
