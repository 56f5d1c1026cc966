/*
 * Renders the inside of an attachments action button within a row, and picks one of two layouts
 * from the label alone. A label ending in "%" counts as a running download, so the label is
 * stacked above a thin progress bar fed by downloadProgress. Any other label shows the drawable
 * whose resource ID is the first element of iconAndAction, followed by the label. The action half
 * of that pair is never called here.
 */
package com.evrevik.portal.ui.employees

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
 * Content of an attachments action button: a progress column while the label is a
 * percentage, otherwise the action's icon followed by its label.
 */
@Composable
fun RowScope.AttachmentsActionButtonsRow(
    text: String,
    iconAndAction: Pair<Int, () -> Unit>,
    color: Color,
    downloadProgress: State<Int>
) {
    // Only the text suffix picks the layout, not downloadProgress. For example, "45%" shows the
    // bar, but the bar's fill still comes from downloadProgress, so the caller must keep the two
    // in step.
    if (text.endsWith("%")) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text, color = color, fontSize = 14.sp)
            Spacer(Modifier.height(2.dp))
            // Dividing by 100 maps a 0 to 100 percentage onto the indicator's 0 to 1 range, so 45
            // gives 0.45. Reading the state inside the lambda defers the read to the indicator.
            LinearProgressIndicator(
                progress = { downloadProgress.value / 100.0f },
                modifier = Modifier.fillMaxWidth(0.9f).height(3.dp),
                color = color
            )
        }
    } else {
        // The label is reused as the content description, so accessibility services read the same
        // words shown on screen.
        Icon(
            painter = painterResource(iconAndAction.first),
            contentDescription = text,
            modifier = Modifier.size(20.dp),
            tint = color
        )
        // This gap keeps the label from touching the 20dp icon.
        Spacer(Modifier.width(8.dp))
        Text(text, color = color)
    }
}
