package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.evrevik.portal.viewmodels.ClientUsersViewModel

/**
 * Lambda class for Search Card Content in UsersListContent
 */
internal class SearchCardContent(
	private val viewModel: ClientUsersViewModel
) : Function3<LazyItemScope, Composer, Int, Unit> {
	override fun invoke(
		scope: LazyItemScope,
		composer: Composer,
		changed: Int,
	) {
		// The body runs unless the flags masked with 0x11 equal 0x10 and the composer allows
		// skipping.
		if (changed and 0x11 != 0x10 || !composer.skipping) {
			if (isTraceInProgress()) {
				traceEventStart(2132841898, changed, -1, "com.evrevik.portal.ui.client.UsersListContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Users.kt:195)")
			}
			// SearchCard gets 0 as its change flags, so it receives no hint that viewModel is
			// unchanged.
			SearchCard(viewModel, composer, 0)
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		} else {
			composer.skipToGroupEnd()
		}
	}
}
