package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.ClientUsersViewModel

/**
 * Lambda class for Pagination Content in UsersListContent
 */
internal class PaginationContent(
	private val viewModel: ClientUsersViewModel,
	private val currentPage: State<Int>,
	private val totalPages: State<Int>
) : Function3<LazyItemScope, Composer, Int, Unit> {
	override fun invoke(
		scope: LazyItemScope,
		composer: Composer,
		changed: Int,
	) {
		// Same skip rule as the other item lambdas: mask 0x11 must not read 0x10.
		if (changed and 0x11 != 0x10 || !composer.skipping) {
			if (isTraceInProgress()) {
				traceEventStart(200230424, changed, -1, "com.evrevik.portal.ui.client.UsersListContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Users.kt:226)")
			}
			// Page-change callback is remembered while the view model stays the same
			composer.startReplaceGroup(1474602089)
			// changedInstance compares by identity, so a new view model instance rebuilds the
			// callback and setPage never reaches a replaced one.
			val viewModelChanged = composer.changedInstance(viewModel)
			var onPageChange = composer.rememberedValue()
			// Composer.Empty means nothing has been stored in this slot yet, as on first
			// composition.
			if (viewModelChanged || onPageChange === Composer.Empty) {
				onPageChange = { page: Int -> viewModel.setPage(page) }
				composer.updateRememberedValue(onPageChange)
			}
			composer.endReplaceGroup()
			// Reading both State values here ties this item's recomposition to page changes. The
			// cast restores the type of the remembered Any? value.
			PaginationBar(
				currentPage = currentPage.value,
				totalPages = totalPages.value,
				onPageChange = onPageChange as (Int) -> Unit,
				composer,
				0
			)
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		} else {
			composer.skipToGroupEnd()
		}
	}
}
