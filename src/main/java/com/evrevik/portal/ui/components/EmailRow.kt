package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A contact's email address, which opens the mail app (ClickableEmail), followed by its name or
 * role (e.g. "Work") when there is one.
 */
@Composable
fun EmailRow(email: String, role: String? = null) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        ClickableEmail(email = email)
        if (!role.isNullOrBlank()) {
            Spacer(Modifier.width(8.dp))
            Text(text = role, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
