/*
 * Renders the people-arrows drawable as a fixed 20 dp tinted icon labeled "Tech List", taking no
 * parameters.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evrevik.portal.R

/**
 * Tech List icon - people arrows
 */
@Composable
fun TechListIcon() {
    // The drawable's own colors are replaced by the tint, and screen readers announce the
    // description.
    Icon(
        painter = painterResource(id = R.drawable.fal_people_arrows),
        contentDescription = "Tech List",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFFFF8C00)
    )
}
