/*
 * Shows one toast as a card whose background colour, text colour and bold title come from the
 * ToastType, with the message below the title. Visibility lives in local remembered state that
 * starts true. Tapping the card or its close button sets that state to false, which plays the
 * slide-up and fade-out exit, and then calls onDismiss at once rather than after the animation
 * ends.
 */
package com.evrevik.portal.ui.components.toast

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.evrevik.portal.ui.theme.AppThemes

@Composable
fun ToastMessage(
    message: String,
    type: ToastType,
    onDismiss: () -> Unit
) {
    // Because this starts true, AnimatedVisibility shows the card immediately on first
    // composition, and the enter transition never plays here; the flag is only ever switched from
    // true to false.
    var visible by remember { mutableStateOf(true) }

    // Warning alone uses black text, while every other type uses white; the chosen colour tints
    // the title, the message and the close icon.
    val (bgColor, iconColor, title) = when (type) {
        ToastType.Success -> Triple(AppThemes.success, Color.White, "Success")
        ToastType.Error -> Triple(AppThemes.danger, Color.White, "Error")
        ToastType.Info -> Triple(AppThemes.info, Color.White, "Info")
        ToastType.Warning -> Triple(AppThemes.warning, Color.Black, "Warning")
    }

    // The offset lambdas return the negative of the card's own height, so it slides in from a full
    // height above and leaves the same way.
    AnimatedVisibility(
        visible = visible,
        enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut()
    ) {
        Card(
            modifier = Modifier
                .wrapContentWidth()
                .padding(horizontal = 12.dp, vertical = 6.dp)
                .clickable {
                    // The flag is cleared before the callback so the exit animation is already
                    // requested when the caller reacts.
                    visible = false
                    onDismiss()
                },
            shape = RectangleShape,
            colors = CardDefaults.cardColors(containerColor = bgColor),
            elevation = CardDefaults.cardElevation(4.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column {
                    Text(text = title, color = iconColor, fontWeight = FontWeight.Bold)
                    Text(text = message, color = iconColor)
                }
                // The close button repeats the card's tap handling, so both routes dismiss in the
                // same way.
                IconButton(onClick = {
                    visible = false
                    onDismiss()
                }) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        modifier = Modifier.size(18.dp),
                        tint = iconColor
                    )
                }
            }
        }
    }
}
