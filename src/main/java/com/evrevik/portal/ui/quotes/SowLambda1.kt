/*
 * Defines a plain top-level composable lambda that draws the 20 dp Edit icon with the same
 * drawable, description and tint as lambda-9 in ComposableSingletonsQuotes, but it is built
 * without composableLambdaInstance, so it has no key.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evrevik.portal.R

val `sowLambda-1`: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.fal_pen_to_square),
        contentDescription = "Edit",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF4169E1)
    )
}
