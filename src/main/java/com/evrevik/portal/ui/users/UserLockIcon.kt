/*
 * Draws a small tinted icon that shows a user's lock state, with a description that names the
 * opposite action.
 */
package com.evrevik.portal.ui.users

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.evrevik.portal.R
import com.evrevik.portal.models.UserModel

private class UserLockIcon(
    private val user: UserModel
) {
    @Composable
    operator fun invoke() {
        // A locked account shows the lock drawable, and an unlocked one shows the unlock drawable.
        val lockIconRes = if (user.accountLocked) R.drawable.fal_lock else R.drawable.fal_unlock
        // The description names the action rather than the state, so a locked user gives "Unlock".
        val lockIconDesc = if (user.accountLocked) "Unlock" else "Lock"
        Icon(
            painter = painterResource(id = lockIconRes),
            contentDescription = lockIconDesc,
            modifier = Modifier.size(20.dp),
            tint = Color(0xFFCCAD00)
        )
    }
}
