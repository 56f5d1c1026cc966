/*
 * Holds the composable lambdas for a quote list. The first renders a "No quotes found."
 * placeholder as a lazy list item, and the others each draw one action icon at 20 dp, tinted, with
 * a content description. Each lambda is built once, when the nested object is first used, so every
 * read returns the same instance until something reassigns the var.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evrevik.portal.R
import com.evrevik.portal.ui.components.NoResults

/**
 * Shared composable lambdas for the quote list: the empty-list item and the action icons.
 */
object ComposableSingletons {
    internal object QuotesKt {
        /**
         * The LazyItemScope receiver means this lambda can only be invoked inside lazy list item
         * content, so it fits where such a list expects an item body.
         */
        internal var `lambda-1`: @Composable LazyItemScope.() -> Unit = {
            NoResults("No quotes found.")
        }
        /**
         * Every tint is a 32-bit ARGB literal whose FF prefix gives full opacity; here 0xFFFFA500
         * is opaque orange.
         */
        internal var `lambda-2`: @Composable () -> Unit = {
            Icon(painterResource(R.drawable.fal_eye), "View", Modifier.size(20.dp), Color(0xFFFFA500))
        }
        internal var `lambda-3`: @Composable () -> Unit = {
            Icon(painterResource(R.drawable.fal_paperclip), "Attachments", Modifier.size(20.dp), Color(0xFF6C757D))
        }
        internal var `lambda-4`: @Composable () -> Unit = {
            Icon(painterResource(R.drawable.fal_images), "Photos", Modifier.size(20.dp), Color(0xFF7D5BA6))
        }
        internal var `lambda-5`: @Composable () -> Unit = {
            Icon(painterResource(R.drawable.fal_scroll), "SOW", Modifier.size(20.dp), Color(0xFF8B5E3C))
        }
        internal var `lambda-6`: @Composable () -> Unit = {
            Icon(painterResource(R.drawable.fal_note_sticky), "Notes", Modifier.size(20.dp), Color(0xFFFFC107))
        }
        /**
         * This is the same tint as the Details icon below, so those two actions show in one color.
         */
        internal var `lambda-7`: @Composable () -> Unit = {
            Icon(painterResource(R.drawable.fal_copy), "Copy", Modifier.size(20.dp), Color(0xFF17A2B8))
        }
        internal var `lambda-8`: @Composable () -> Unit = {
            Icon(painterResource(R.drawable.fal_pen_to_square), "Edit", Modifier.size(20.dp), Color(0xFF4169E1))
        }
        internal var `lambda-9`: @Composable () -> Unit = {
            Icon(painterResource(R.drawable.fal_list_alt), "Details", Modifier.size(20.dp), Color(0xFF17A2B8))
        }
        internal var `lambda-10`: @Composable () -> Unit = {
            Icon(painterResource(R.drawable.fal_trash), "Delete", Modifier.size(20.dp), Color(0xFFDC3545))
        }
    }
}
