/*
 * Draws a 20 dp tinted icon reflecting whether the user's account is locked.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evrevik.portal.R
import com.evrevik.portal.models.UserModel

/**
 * The Lock/Unlock icon in UserCard
 */
internal class UserLockIcon(private val user: UserModel) {
	@Composable
	operator fun invoke() {
		// A locked account shows the lock drawable but is described as "Unlock", naming the action
		// rather than the current state.
		Icon(
			painterResource(
				id = if (user.accountLocked) R.drawable.fal_lock else R.drawable.fal_unlock
			),
			contentDescription = if (user.accountLocked) "Unlock" else "Lock",
			modifier = Modifier.size(20.dp),
			tint = Color(0xFFCCAD00)
		)
	}
}
