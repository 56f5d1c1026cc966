package com.evrevik.portal.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun PrimarySubmitButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    isRunning: Boolean,
    buttonText: String = "Submit",
    isRunningText: String = "Processing..."
) {
    val primary = MaterialTheme.colorScheme.primary
    val onPrimary = MaterialTheme.colorScheme.onPrimary
    val shape = RoundedCornerShape(4.dp)
    // While running, the disabled colors keep the primary hue at 60% alpha, so the button looks
    // dimmed rather than switching to the theme's default disabled look.
    val colors = ButtonDefaults.buttonColors(
        containerColor = primary,
        contentColor = onPrimary,
        disabledContainerColor = primary.copy(alpha = 0.6f),
        disabledContentColor = onPrimary.copy(alpha = 0.6f)
    )
    
    // Disabled while running, so repeated taps can't fire onClick again before the work finishes.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = !isRunning,
        shape = shape,
        colors = colors
    ) {
        if (isRunning) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // The explicit onPrimary color overrides the dimmed disabled content color, so the
                // label stays fully opaque while running.
                Text(text = isRunningText, color = onPrimary, fontSize = 16.sp)
                Spacer(Modifier.width(8.dp))
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = onPrimary,
                    strokeWidth = 2.dp
                )
            }
        } else {
            Text(text = buttonText, color = onPrimary, fontSize = 16.sp)
        }
    }
}
