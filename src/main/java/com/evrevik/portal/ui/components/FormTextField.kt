package com.evrevik.portal.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A labeled form field whose errorMessage, when not null, marks the field and shows under it. A
 * read-only field is changed by something else, so a tap on it calls toggleVisibility (to show a
 * picker, say).
 */
@Composable
fun FormTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    readOnly: Boolean = false,
    toggleVisibility: () -> Unit = {},
    errorMessage: String? = null
) {
    Box(modifier = modifier.fillMaxWidth()) {
        FloatingLabeledTextField(
            value = value,
            onValueChange = onValueChange,
            label = label,
            readOnly = readOnly,
            isError = errorMessage != null,
            supportingText = errorMessage
        )
        if (readOnly) {
            Box(modifier = Modifier.matchParentSize().clickable(onClick = toggleVisibility))
        }
    }
}
