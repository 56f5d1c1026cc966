package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrevik.portal.ui.theme.AppThemes

/**
 * A filled text field (a null value shows empty) with labelText as its caption above, label inside, and optional icons; a
 * read-only one is set through its trailing icon (a menu, say). errorMessage is read on each
 * composition, and a message marks the field and shows under it.
 */
@Composable
fun SelectEdit(
    value: String?,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    labelText: String? = null,
    label: (@Composable () -> Unit)? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    shape: Shape = RectangleShape,
    errorMessage: () -> String? = { null },
    singleLine: Boolean = false,
    textStyle: TextStyle = TextStyle.Default,
    readOnly: Boolean = false
) {
    val error = errorMessage()
    Column(modifier = modifier) {
        if (labelText != null) {
            Text(
                text = labelText,
                modifier = Modifier.padding(bottom = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
        }
        TextField(
            value = value ?: "",
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            readOnly = readOnly,
            textStyle = textStyle,
            label = label,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            isError = error != null,
            singleLine = singleLine,
            shape = shape
        )
        if (error != null) {
            Text(
                text = error,
                modifier = Modifier.padding(start = 4.dp, top = 4.dp),
                color = AppThemes.danger,
                fontSize = 12.sp
            )
        }
    }
}
