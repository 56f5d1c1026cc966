/*
 * Collects the slot content for a work orders list: an empty-state item built on NoResults and six
 * 20 dp icons labelled View, Attachments, Photos, SOW, Edit and Delete. Each icon pairs a drawable
 * with a contentDescription that screen readers announce and a fixed tint. The Edit and Delete
 * icons repeat the drawable, text and tint of the matching icons in ClientUsersSlots.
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

object `ComposableSingletons$WorkOrdersKt` {
    /**
     * Needs a LazyItemScope receiver, so it can be placed only as the content of a lazy list item.
     */
    internal val lambda_1: @Composable LazyItemScope.() -> Unit = {
        NoResults("No work orders found.")
    }

    /**
     * Calling Modifier.then on the empty Modifier adds nothing, so each icon here ends up with
     * only the 20 dp size.
     */
    internal val lambda_2: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.fal_eye), contentDescription = "View", modifier = Modifier.then(Modifier.size(20.dp)), tint = Color(0xFFFFA500))
    }

    internal val lambda_3: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.fal_paperclip), contentDescription = "Attachments", modifier = Modifier.then(Modifier.size(20.dp)), tint = Color(0xFF6C757D))
    }

    internal val lambda_4: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.fal_images), contentDescription = "Photos", modifier = Modifier.then(Modifier.size(20.dp)), tint = Color(0xFF7D5BA6))
    }

    internal val lambda_5: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.fal_scroll), contentDescription = "SOW", modifier = Modifier.then(Modifier.size(20.dp)), tint = Color(0xFF8B5E3C))
    }

    internal val lambda_9: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.fal_pen_to_square), contentDescription = "Edit", modifier = Modifier.then(Modifier.size(20.dp)), tint = Color(0xFF4169E1))
    }

    internal val lambda_10: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.fal_trash), contentDescription = "Delete", modifier = Modifier.then(Modifier.size(20.dp)), tint = Color(0xFFDC3545))
    }
}
