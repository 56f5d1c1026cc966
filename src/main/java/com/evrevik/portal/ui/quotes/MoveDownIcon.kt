/*
 * Renders a 20 dp down-arrow icon. The icon is tinted with the theme's primary color when moving
 * down is enabled, and with the caller's disabled color otherwise.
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

internal class MoveDownIcon(
    private val downEnabled: Boolean,
    private val disabledColor: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            painter = painterResource(R.drawable.fas_arrow_down),
            contentDescription = "Move Down",
            modifier = Modifier.size(20.dp),
            tint = if (downEnabled) MaterialTheme.colorScheme.primary else disabledColor,
        )
    }
}
