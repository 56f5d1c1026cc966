/*
 * Shows the message search card as a lazy list item, giving it the shared messages view model.
 */
package com.evrevik.portal.ui.messages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evrevik.portal.viewmodels.MessagesViewModel

private class SearchCardItem(
    private val viewModel: MessagesViewModel
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SearchCard(viewModel)
    }
}
