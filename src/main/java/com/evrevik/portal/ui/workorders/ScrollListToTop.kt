/*
 * Suspending helper that animates the given list back to its first item.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollListToTop(
    private val listState: LazyListState
) {
    suspend operator fun invoke() {
        listState.animateScrollToItem(index = 0)
    }
}
