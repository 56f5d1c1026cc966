/*
 * Draws the inside of an attachment action button in one of two forms, chosen by its label. A
 * label ending in a percent sign becomes a centred column with the text above a thin progress bar.
 * Any other label becomes an icon followed by the text. The object is built with its label, an
 * icon resource paired with an action, a colour and a progress state, and its invoke is called
 * from a row; only the icon half of iconAndAction is read here.
 */
package com.evrevik.portal.ui.quotes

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class QuoteAttachmentsButtonContent(
        private val text: String,
        private val iconAndAction: Pair<Int, () -> Unit>,
        private val color: Color,
        private val downloadProgress: State<Int>
) {
    // A label ending in "%" shows download progress instead of the icon
    @Composable
    operator fun invoke(rowScope: RowScope) {
        if (text.endsWith("%")) {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = text, color = color, fontSize = 14.sp)
                Spacer(modifier = Modifier.height(2.dp))
                // Keyed on the State object rather than its value, the lambda reads
                // downloadProgress.value only when the bar asks for it, so a change from 45 to 46
                // redraws the bar at 0.45f then 0.46f without recreating the lambda; the division
                // treats progress as whole percent from 0 to 100.
                val progress = remember(downloadProgress) { { downloadProgress.value / 100f } }
                // The bar spans 90% of the column width, is 3 dp tall and uses the label's colour.
                LinearProgressIndicator(progress = progress, modifier = Modifier.fillMaxWidth(0.9f).height(3.dp), color = color)
            }
        } else {
            // The label doubles as the icon's content description, so accessibility services
            // announce the button by its text.
            Icon(painter = painterResource(iconAndAction.first), contentDescription = text, modifier = Modifier.size(20.dp), tint = color)
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = text, color = color)
        }
    }
}
