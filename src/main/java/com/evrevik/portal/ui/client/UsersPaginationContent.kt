package com.evrevik.portal.ui.client

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.State
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.ClientUsersViewModel

/**
 * The pagination item of UsersListContent
 */
internal class PaginationContent(
	private val viewModel: ClientUsersViewModel,
	private val currentPage: State<Int>,
	private val totalPages: State<Int>
) {
	@Composable
	operator fun invoke() {
		// Page-change callback is remembered while the view model stays the same
		val onPageChange = remember(viewModel) { { page: Int -> viewModel.setPage(page) } }
		// Reading both State values here ties this item's recomposition to page changes.
		PaginationBar(
			currentPage = currentPage.value,
			totalPages = totalPages.value,
			onPageChange = onPageChange
		)
	}
}
