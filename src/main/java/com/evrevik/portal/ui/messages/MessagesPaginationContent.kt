/*
 * Turns a page chosen in PaginationBar into three steps in order: set the page on the view model,
 * load messages, then increment refreshTrigger so compositions reading it are invalidated.
 */
package com.evrevik.portal.ui.messages

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.MessagesViewModel

/** Pagination bar of the messages card; a page change reloads the messages. */
internal class MessagesPaginationContent(
    private val viewModel: MessagesViewModel,
    private val refreshTrigger: MutableState<Int>,
    private val currentPage: State<Int>,
    private val totalPages: State<Int>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Remembered on viewModel and refreshTrigger only, since the lambda captures nothing else.
        // Each page change adds one to the counter, for example 4 becomes 5.
        val onPageChanged = remember(viewModel, refreshTrigger) {
            { newPage: Int ->
                viewModel.setPage(newPage)
                // Reload messages for the new page
                viewModel.loadMessages()
                // Bump the refresh counter
                refreshTrigger.value++
            }
        }

        // Both page values are read during composition, so a change to either one recomposes the
        // bar.
        PaginationBar(
            currentPage = currentPage.value,
            totalPages = totalPages.value,
            onPageChanged = onPageChanged
        )
    }
}
