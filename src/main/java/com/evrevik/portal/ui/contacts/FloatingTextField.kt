/*
 * Wraps FloatingLabeledTextField in a row so an optional composable can sit before it. Value and
 * changes pass straight through, so the caller holds the text.
 */
package com.evrevik.portal.ui.contacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrevik.portal.ui.components.FloatingLabeledTextField

/**
 * A floating-label text field with optional content (an icon, say) drawn before it.
 */
@Composable
internal fun FloatingTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String = "",
    leadingContent: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null leadingContent draws nothing, so the field is the row's only child.
        leadingContent?.invoke()
        // weight(1f) gives the field all the width left after the leading content, or the whole
        // row when there is none.
        Box(modifier = Modifier.weight(1f)) {
            FloatingLabeledTextField(value = value, onValueChange = onValueChange, label = label, placeholder = placeholder)
        }
    }
}
