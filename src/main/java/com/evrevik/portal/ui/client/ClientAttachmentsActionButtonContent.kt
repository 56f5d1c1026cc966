/*
 * Draws the inside of an attachment action button within a row, in one of two layouts. The label
 * text alone decides which: text ending in a percent sign shows the label above a thin progress
 * bar that reads downloadProgress. Any other text shows the icon from iconAndAction next to the
 * label.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ClientAttachmentsActionButtonContent(
    private val text: String,
    private val iconAndAction: Pair<Int, () -> Unit>,
    private val color: Color,
    private val downloadProgress: State<Int>,
) {
    
    @Composable
    @Suppress("ComposeUnstableReceiver")
    fun RowScope.Content() {
        // Only the suffix is checked and the number is never parsed, so "Download" gets the icon
        // layout and "42%" gets the progress layout.
        if (text.endsWith("%")) {
            Column (
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = text,
                    color = color,
                    fontSize = 14.sp,
                )
                Spacer(Modifier.height(2.dp))
                // Progress is treated as a percentage out of 100. For example, a value of 42 fills
                // 0.42 of a bar that is 90% of the column width.
                LinearProgressIndicator(
                    progress = { downloadProgress.value / 100f },
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                        .height(3.dp),
                    color = color
                )
            }
        } else {
            // Only the icon id in iconAndAction is used here, and the action is never invoked by
            // this content. The label also serves as the icon's content description.
            Icon(
                painter = painterResource(iconAndAction.first),
                contentDescription = text,
                modifier = Modifier.size(20.dp),
                tint = color,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = text,
                color = color
            )
        }
    }
}
