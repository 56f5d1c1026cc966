/*
 * Supplies ready-made composable slot content for a client users list: an empty-state row drawn by
 * NoResults and three 20 dp action icons for resetting a password, editing and deleting. Each is
 * stored as a val, so the object holds one lambda instance per slot and hands that same instance
 * to every caller.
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

object ClientUsersSlots {
    /**
     * The LazyItemScope receiver lets this run only as a lazy list item's content, such as a block
     * passed to item.
     */
    internal val noUsersFound: @Composable LazyItemScope.() -> Unit = {
        NoResults("No users found.")
    }

    /**
     * The contentDescription string is what accessibility services announce, since the icon
     * carries no visible label.
     */
    internal val resetPasswordIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.fal_arrow_rotate_left),
            contentDescription = "Reset Password",
            modifier = Modifier.then(Modifier.size(20.dp)),
            tint = Color(0xFFFF7043)
        )
    }

    internal val editIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.fal_pen_to_square),
            contentDescription = "Edit",
            modifier = Modifier.then(Modifier.size(20.dp)),
            tint = Color(0xFF4169E1)
        )
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.fal_trash),
            contentDescription = "Delete",
            modifier = Modifier.then(Modifier.size(20.dp)),
            tint = Color(0xFFDC3545)
        )
    }
}
