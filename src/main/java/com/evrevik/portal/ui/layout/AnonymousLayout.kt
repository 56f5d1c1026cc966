/*
 * Stacks a fixed header over the caller's content in one padded column: a 24 dp gap, the logo,
 * another 24 dp gap, then a weighted box that gives the content whatever height is left.
 */
package com.evrevik.portal.ui.layout

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evrevik.portal.R
import com.evrevik.portal.ui.theme.AppThemes

/**
 * The frame of the screens reached before signing in (login, forgot password, register): the
 * logo above the content, centred on the app background, with no menu.
 */
@Composable
fun AnonymousLayout(content: @Composable () -> Unit) {
    Surface(modifier = Modifier.fillMaxSize(), color = AppThemes.AppBackground) {
        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(Modifier.height(24.dp))
            // widthIn caps the logo at 240 dp, and fillMaxWidth then fills up to that cap. On a
            // 360 dp screen, less 32 dp of padding, the logo is 240 dp wide; in a 200 dp-wide
            // column it takes all 200.
            Image(
                painter = painterResource(R.drawable.logo),
                contentDescription = "Logo",
                modifier = Modifier.widthIn(max = 240.dp).fillMaxWidth()
            )
            Spacer(Modifier.height(24.dp))
            // weight(1f) gives the box a bounded height, so content that fills or scrolls measures
            // against the space under the logo.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                content()
            }
        }
    }
}
