/*
 * Draws the label inside an outlined action button, in a single color: either a centered
 * percentage text above a thin progress bar, or an icon followed by text. Which form appears
 * depends only on the label text, while the bar's fill comes from a separate integer state read as
 * a percentage. The icon is looked up from the first value of iconAndAction.
 */
package com.evrevik.portal.ui.workorders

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

/**
 * Implementation of `@Composable (RowScope) -> Unit` for the outlined
 * action buttons in `WorkOrderAttachmentsActionButtons`.
 */
class ActionButtonLabel(
    private val text: String,
    private val iconAndAction: Pair<Int, () -> Unit>,
    private val color: Color,
    private val downloadProgress: State<Int>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The suffix test picks the layout, so a label such as "42%" gets the progress view and
        // one such as "Download" gets the icon form.
        if (text.endsWith("%")) {
            // Percentage label shown above a progress bar
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = text,
                    color = color,
                    fontSize = 14.sp
                )
                // This leaves a small gap so the bar does not touch the percentage text.
                Spacer(modifier = Modifier.height(2.dp))
                // The bar's fill is computed as downloadProgress.value / 100, so a value of 50
                // fills half the bar. The state is read inside the progress lambda rather than
                // taken from the text.
                LinearProgressIndicator(
                    progress = { downloadProgress.value / 100f },
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                        .height(3.dp),
                    color = color
                )
            }
        } else {
            // The label text doubles as the icon's content description, so screen readers announce
            // the same words as the visible label.
            Icon(
                painter = painterResource(id = iconAndAction.first),
                contentDescription = text,
                modifier = Modifier.size(20.dp),
                tint = color
            )
            // The icon, spacer and text are emitted into the caller's button row, which places
            // them side by side with an 8 dp gap.
            Spacer(modifier = Modifier.width(8.dp))
            Text(text, color = color)
        }
    }
}
