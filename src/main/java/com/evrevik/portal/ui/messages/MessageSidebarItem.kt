/*
 * Renders the folder sidebar as a lazy list item, reading the folder and per-folder counts from
 * Compose State on each invocation. Choosing a folder updates the view model and bumps a shared
 * refresh counter, while the compose action opens a new-message route.
 */
package com.evrevik.portal.ui.messages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.evrevik.portal.models.FolderCounts
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.viewmodels.MessagesViewModel

private class MessageSidebarItem(
    private val viewModel: MessagesViewModel,
    private val refreshTrigger: MutableState<Int>,
    private val navController: NavController,
    private val folderState: State<String>,
    private val folderCountsState: State<FolderCounts>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        MessageSidebar(
            folderState.value,
            folderCountsState.value.inbox,
            folderCountsState.value.sent,
            folderCountsState.value.saved,
            folderCountsState.value.trash,
            {
                viewModel.setFolder(it)
                // Page resets to 1 before loading so the newly chosen folder starts on its first
                // page, not the page left from the previous folder.
                viewModel.setPage(1)
                viewModel.loadMessages()
                refreshTrigger.value++
            },
            {
                navController.navigate(RouteBuilder.composeMessage("New", "0"))
            }
        )
    }
}
