package com.evrevik.portal.helpers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration

/**
 * True on a phone-sized screen: narrower than 600dp, the usual tablet breakpoint. Follows the
 * configuration, so rotating a large phone can change it.
 */
@Composable
fun rememberIsPhone(): Boolean {
    val widthDp = LocalConfiguration.current.screenWidthDp
    return remember(widthDp) { widthDp < 600 }
}
