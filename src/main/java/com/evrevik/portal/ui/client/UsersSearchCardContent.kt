/*
 * Wraps SearchCard in a class whose invoke operator renders it, so the list calls
 * SearchCardContent(viewModel)().
 */
package com.evrevik.portal.ui.client

import androidx.compose.runtime.Composable
import com.evrevik.portal.viewmodels.ClientUsersViewModel

/**
 * The search card item of UsersListContent
 */
internal class SearchCardContent(
	private val viewModel: ClientUsersViewModel
) {
	@Composable
	operator fun invoke() {
		SearchCard(viewModel)
	}
}
