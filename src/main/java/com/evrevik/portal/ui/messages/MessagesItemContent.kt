/*
 * Builds one lazy-list item that shows the messages card, handing shared state holders to three
 * child pieces for the top bar, the body and the pagination. The top bar and the body both get
 * selectedMessages and selectAllChecked, so a selection change made in one is seen by the other
 * when it recomposes. The top bar and the pagination share viewModel and refreshTrigger. Children
 * receive State holders rather than values, so each one reads the current value itself when it
 * composes.
 */
package com.evrevik.portal.ui.messages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavController
import com.evrevik.portal.models.MessagesModel
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.viewmodels.MessagesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/** Messages card: top bar, message list and, when there is more than one page, a pagination bar. */
internal class MessagesItemContent(
    private val messages: State<List<MessagesModel>>,
    private val selectAllChecked: MutableState<Boolean>,
    private val selectedMessages: SnapshotStateMap<Int, Boolean>,
    private val pageSizeReady: State<Boolean>,
    private val viewModel: MessagesViewModel,
    private val refreshTrigger: MutableState<Int>,
    private val toastViewModel: ToastViewModel,
    private val folder: State<String>,
    private val showMoveDialog: MutableState<Boolean>,
    private val selectedMoveFolder: MutableState<String>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val showEmptyTrashDialog: MutableState<Boolean>,
    private val noResults: State<Boolean>,
    private val navController: NavController,
    private val totalPages: State<Int>,
    private val currentPage: State<Int>
) {
    /**
     * Declared as an extension on LazyItemScope, so it can run only where such a receiver is in
     * scope, such as inside a lazy-list item block. The child objects below are built anew on each
     * recomposition of this item.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // The body and pagination slots must supply a ColumnScope receiver, because the with
        // blocks inside them call ColumnScope extensions.
        StandardCard(
            topBar = {
                MessagesItemListLambda(
                    messages = messages,
                    selectAllChecked = selectAllChecked,
                    selectedMessages = selectedMessages,
                    pageSizeReady = pageSizeReady,
                    viewModel = viewModel,
                    refreshTrigger = refreshTrigger,
                    toastViewModel = toastViewModel,
                    folder = folder,
                    showMoveDialog = showMoveDialog,
                    selectedMoveFolder = selectedMoveFolder,
                    showDeleteDialog = showDeleteDialog,
                    showEmptyTrashDialog = showEmptyTrashDialog
                ).invoke()
            },
            body = {
                with(
                    MessagesListContent(
                        noResults = noResults,
                        messages = messages,
                        selectedMessages = selectedMessages,
                        navController = navController,
                        folder = folder,
                        selectAllChecked = selectAllChecked
                    )
                ) { invoke() }
            },
            pagination = if (totalPages.value > 1) {
                {
                    // totalPages.value is read while this item composes. When it goes from 1 to 2,
                    // the item recomposes and the bar appears; at 1 or 0 the slot is null and no
                    // bar is shown.
                    with(
                        MessagesPaginationContent(
                            viewModel = viewModel,
                            refreshTrigger = refreshTrigger,
                            currentPage = currentPage,
                            totalPages = totalPages
                        )
                    ) { invoke() }
                }
            } else null
        )
    }
}
