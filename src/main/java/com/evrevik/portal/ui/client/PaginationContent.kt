/*
 * Lazy-list item content that draws PaginationBar from two State holders and sends page changes to
 * the view model's setPage.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.PaymentsViewModel

class PaginationContent(
    private val viewModel: PaymentsViewModel,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading both .value properties during composition subscribes this content to them, so it
        // recomposes when either page number changes.
        PaginationBar(
            currentPage = currentPage.value,
            totalPages = totalPages.value,
            onPageChange = viewModel::setPage
        )
    }
}
