/*
 * Lazy-list item that shows the search card backed by the shared view model, and it ignores the
 * item scope parameter.
 */
package com.evrevik.portal.ui.users

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Item composable for the search card.
 */
private class SearchCardItem(
    private val viewModel: UserViewModel
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope) {
        SearchCard(viewModel = viewModel)
    }
}
