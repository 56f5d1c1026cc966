/*
 * Renders a 20 dp up-arrow icon in the same way as the down-arrow icon, using the primary color
 * when moving up is enabled and the supplied disabled color otherwise.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evrevik.portal.R

internal class MoveUpIcon(
    private val upEnabled: Boolean,
    private val disabledColor: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The primary color is read from the theme at each composition, so it follows theme
        // changes; the enabled flag stays fixed for the life of this instance.
        Icon(
            painter = painterResource(R.drawable.fas_arrow_up),
            contentDescription = "Move Up",
            modifier = Modifier.size(20.dp),
            tint = if (upEnabled) MaterialTheme.colorScheme.primary else disabledColor,
        )
    }
}
