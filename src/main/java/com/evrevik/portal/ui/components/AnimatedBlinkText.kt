/*
 * An infinite transition moves a float from 1 to 0.4 and back, and the text's alpha modifier reads
 * that value on every frame.
 */
package com.evrevik.portal.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

/**
 * A text that fades to 40% and back, once a second, for as long as it is shown.
 */
@Composable
fun AnimatedBlinkText(text: String) {
    // Remembered with no key, so the same transition keeps running when the text changes rather
    // than starting over.
    val transition = rememberInfiniteTransition(label = "blink")
    // A 500 ms linear tween in reverse mode goes from 1 to 0.4 in 0.5 s and back in the next 0.5
    // s, which makes the one-second cycle.
    val alpha by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0.4f,
        animationSpec = infiniteRepeatable(tween(500, easing = LinearEasing), RepeatMode.Reverse),
        label = "blinkAlpha"
    )
    Text(text = text, modifier = Modifier.alpha(alpha))
}
