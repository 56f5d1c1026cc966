package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evrevik.portal.R
import com.evrevik.portal.models.UserModel

/**
 * Lambda class for Lock/Unlock icon in UserCard
 */
internal class UserLockIcon(private val user: UserModel) : Function2<Composer, Int, Unit> {
	override fun invoke (
		composer: Composer,
		changed: Int,
	) {
		// The body runs unless the low two change bits read 0x2 (unchanged) and the composer
		// allows skipping.
		if (changed and 0x3 != 0x2 || !composer.skipping) {
			if (isTraceInProgress())
				traceEventStart(-1870223098, changed, -1, "com.evrevik.portal.ui.client.UserCard.<anonymous>.<anonymous>.<anonymous> (Users.kt:466)")

			// The icon shows the current state and the description names the action, so a locked
			// user gets the lock icon and "Unlock".
			Icon(
				painterResource(
					id = if (user.accountLocked) R.drawable.fal_lock else R.drawable.fal_unlock
				),
				contentDescription = if (user.accountLocked) "Unlock" else "Lock",
				modifier = Modifier.size(20.dp),
				tint = Color(0xFFCCAD00)
			)

			if (isTraceInProgress())
				traceEventEnd()

		} else {
			// Keeps the icon emitted last time in place.
			composer.skipToGroupEnd()
		}
	}
}
