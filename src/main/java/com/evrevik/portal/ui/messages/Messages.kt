/*
 * Renders the message screen: a spinner while loading, then a folder sidebar, a search card, a
 * selectable message list with pagination, and confirm dialogs for delete, empty trash and move.
 * Data flows from the view model's state flows into the composables, and user actions call
 * view-model methods. MessagesView owns a refresh counter that several actions bump. Each bump,
 * and pageSizeReady turning true, relaunches the effect that calls loadMessages, so callers bump
 * it only after a server call succeeds. Selections, dialog flags and the move target live in
 * remembered state inside MessagesContent and are lost whenever it leaves composition.
 */
package com.evrevik.portal.ui.messages

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.R
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.helpers.rememberIsPhone
import com.evrevik.portal.models.MessagesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HorizontalPagination
import com.evrevik.portal.ui.components.MoveMessageDialog
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getMoveFolderOptions
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.viewmodels.MessagesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Screen entry point that owns the refresh counter handed to MessagesContent and uses the view
 * model's loading flag to choose between the spinner and the content.
 */
@Composable
fun MessagesView(
    navController: NavController,
    viewModel: MessagesViewModel
) {
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val isLoading by viewModel.loading.collectAsState()

    // Only changes to this counter matter, not its value, because it keys the LaunchedEffect
    // below; any refreshTrigger.value++ in the content re-runs the load. A MutableIntState is also
    // a MutableState<Int>, which is how MessagesContent receives it and writes .value.
    val refreshTrigger = remember { mutableIntStateOf(0) }

    // Restarts whenever the counter or pageSizeReady changes. While pageSizeReady is false the
    // effect runs but does nothing, and its first true value triggers the initial load without any
    // counter bump.
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady) {
        if (pageSizeReady) {
            // Any exception from loadMessages is caught and dropped here, so a failed load shows
            // nothing from this call site.
            try {
                viewModel.loadMessages()
            } catch (_: Exception) {}
        }
    }

    // Crossfade keys its content by the loading flag. When loading turns true, the content branch
    // fades out and is then disposed, so MessagesContent's remembered selections, dialog flags and
    // move target start fresh after each load.
    Crossfade(targetState = isLoading) { loading ->
        if (loading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Loading messages...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // The same counter object is passed on, so folder clicks and dialog callbacks inside
            // the content can request a reload from the effect above.
            MessagesContent(navController, viewModel, refreshTrigger)
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MessagesContent(
    navController: NavController,
    viewModel: MessagesViewModel,
    refreshTrigger: MutableState<Int>
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner instead of a new
    // one per recomposition, so queued toasts survive recomposition of this screen.
    val toastViewModel: ToastViewModel = viewModel()

    // Each collectAsState subscribes to a view-model flow, and every emission recomposes the parts
    // of this function that read that value.
    val messages by viewModel.messages.collectAsState()
    val folder by viewModel.folder.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val folderCounts by viewModel.folderCounts.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    val isLoading by viewModel.loading.collectAsState()

    // Selection is keyed by messID. An entry switched off stays in the map as false, so the counts
    // and the id lists for bulk actions filter on true values instead of using the key set.
    val selectedItems = remember { mutableStateMapOf<Int, Boolean>() }
    val selectAll = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val showEmptyTrashDialog = remember { mutableStateOf(false) }
    val showMoveDialog = remember { mutableStateOf(false) }
    // Target chosen in the move dialog. It starts empty and keeps the last choice between openings
    // of the dialog while this content stays composed.
    val moveTargetFolder = remember { mutableStateOf("") }

    // Writes the value for every message on the current page and mirrors it in selectAll. Ids not
    // on this page keep whatever value they had.
    fun toggleSelectAll(value: Boolean) {
        selectAll.value = value
        messages.forEach { selectedItems[it.messID] = value }
    }

    // A pull calls loadMessages directly instead of bumping the counter, and does nothing until
    // pageSizeReady is true. The indicator's refreshing state follows isLoading, so it stops only
    // when the view model clears that flag.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isLoading,
        onRefresh = { if (pageSizeReady) viewModel.loadMessages() }
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives the scrollable area all the height left in the Column, and pullRefresh
        // makes the whole area respond to the pull gesture.
        Box(
            modifier = Modifier
                .weight(1f)
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            // The list has three items: the sidebar, the search card, and one item holding the
            // action row, every row of the current page and the pagination. Page rows are not
            // lazy, so the chosen page size bounds how many are composed at once.
            LazyColumn(modifier = Modifier.fillMaxSize()) {

                // Sidebar
                item {
                    // The folder is set before the counter is bumped, so the reload it triggers
                    // reads the new folder; the page goes back to 1, as the old page may not exist
                    // there.
                    MessageSidebar(
                        selectedFolder = folder,
                        inboxCount = folderCounts.inbox,
                        sentCount = folderCounts.sent,
                        savedCount = folderCounts.saved,
                        trashCount = folderCounts.trash,
                        onFolderSelected = { viewModel.setFolder(it); viewModel.setPage(1); refreshTrigger.value++ },
                        onComposeClick = { navController.navigate(RouteBuilder.composeMessage("New", "0")) }
                    )
                }

                // Search card
                item { SearchCard(viewModel) }

                // Action row + message list + pagination
                item {
                    // The 16dp padding applies to the action row, the rows and the pagination
                    // together, so they stay aligned.
                    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Recomputed from the snapshot map on each recomposition, so the
                            // buttons enable as soon as any row is switched on. Only true values
                            // count.
                            val hasSelection = selectedItems.values.any { it }
                            // In Trash, Delete opens the empty-trash confirmation, which sends no
                            // ids, and Restore opens the same bulk-delete confirmation that other
                            // folders use for Delete. The string must match the label
                            // MessageSidebar reports for that folder.
                            if (folder == "Trash") {
                                TextButton(
                                    onClick = { showEmptyTrashDialog.value = true },
                                    enabled = hasSelection
                                ) {
                                    Icon(painterResource(R.drawable.fal_trash_can), contentDescription = "Delete", modifier = Modifier.size(16.dp), tint = Color.Gray)
                                    Spacer(modifier = Modifier.width(4.dp))
                                    Text("Delete", color = Color.Gray)
                                }
                                Spacer(modifier = Modifier.width(16.dp))
                                TextButton(
                                    onClick = { showDeleteDialog.value = true },
                                    enabled = hasSelection
                                ) {
                                    Icon(painterResource(R.drawable.fal_sync), contentDescription = "Restore", modifier = Modifier.size(16.dp), tint = Color.Gray)
                                    Spacer(modifier = Modifier.width(4.dp))
                                    Text("Restore", color = Color.Gray)
                                }
                                Spacer(modifier = Modifier.width(16.dp))
                                Icon(painterResource(R.drawable.fal_sort_down), contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.Gray)
                            } else {
                                TextButton(
                                    onClick = { showDeleteDialog.value = true },
                                    enabled = hasSelection
                                ) {
                                    Icon(painterResource(R.drawable.fal_trash_clock), contentDescription = "Delete", modifier = Modifier.size(16.dp), tint = Color.Gray)
                                    Spacer(modifier = Modifier.width(4.dp))
                                    Text("Delete", color = Color.Gray)
                                }
                                Spacer(modifier = Modifier.width(16.dp))
                                TextButton(
                                    onClick = { showMoveDialog.value = true },
                                    enabled = hasSelection
                                ) {
                                    Icon(painterResource(R.drawable.fal_folders), contentDescription = "Move", modifier = Modifier.size(16.dp), tint = Color.Gray)
                                    Spacer(modifier = Modifier.width(4.dp))
                                    Text("Move", color = Color.Gray)
                                }
                                // The weighted spacer pushes the Select All label, checkbox and
                                // count to the end of the row.
                                Spacer(modifier = Modifier.weight(1f))
                                Text("Select All", modifier = Modifier.padding(end = 8.dp))
                                Checkbox(checked = selectAll.value, onCheckedChange = { toggleSelectAll(it) })
                                // Counts only true entries. For example, switching three rows on
                                // and then one off shows (2).
                                Text(" (${selectedItems.values.count { it }})")
                            }
                        }

                        if (messages.isEmpty()) {
                            Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                // Names the current folder, for example "No messages found in your
                                // Sent".
                                Text("No messages found in your $folder", fontWeight = FontWeight.SemiBold, color = AppThemes.darkGray, modifier = Modifier.padding(16.dp))
                            }
                        } else {
                            Column(modifier = Modifier.fillMaxWidth().padding(bottom = 48.dp)) {
                                // key ties each row's composition to its messID, so row state
                                // follows the message when the list changes. A divider follows
                                // every row except the last: with 3 messages, indices 0 and 1 get
                                // one and index 2 does not.
                                messages.forEachIndexed { index, message ->
                                    key(message.messID) {
                                        // A row missing from the map reads as unchecked. Opening a
                                        // message passes the current folder and the id as a string
                                        // to the read route.
                                        MessageListItem(
                                            message = message,
                                            isChecked = selectedItems[message.messID] ?: false,
                                            onCheckedChange = { selectedItems[message.messID] = it },
                                            onMessageClick = { navController.navigate(RouteBuilder.readMessage(folder, message.messID.toString())) }
                                        )
                                        if (index < messages.size - 1) {
                                            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = Color.LightGray)
                                        }
                                    }
                                }
                            }
                        }

                        // Page changes go through setPage rather than the counter. Page-size
                        // choices are 3, 5 and 10 on phones and 10, 25 and 50 otherwise. The
                        // current size is read from the view model on each recomposition.
                        HorizontalPagination(
                            totalPages = totalPages,
                            currentPage = currentPage,
                            onPageChange = { viewModel.setPage(it) },
                            modifier = Modifier,
                            showQuickNav = true,
                            pageSizeOptions = if (rememberIsPhone()) listOf(3, 5, 10) else listOf(10, 25, 50),
                            currentPageSize = viewModel.getCurrentPageSize(),
                            onPageSizeChange = { viewModel.setPageSize(it) }
                        )
                    }
                }
            }

            // Declared after the LazyColumn in the same Box, so it draws above the list, centered
            // at the top.
            PullRefreshIndicator(
                refreshing = isLoading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }

    // Delete confirm
    if (showDeleteDialog.value) {
        // Only true entries become ids. On success the counter is bumped so MessagesView reloads,
        // the dialog closes and a success toast shows. On error the dialog closes and the error
        // shows, with no reload. The three trailing strings are passed by position, so they must
        // follow DeleteConfirmDialog's parameter order.
        DeleteConfirmDialog(
            open = true,
            title = "Delete Messages",
            message = "Are you sure you want to delete the selected messages?",
            onDismiss = { showDeleteDialog.value = false },
            onConfirm = {
                val ids = selectedItems.filter { it.value }.keys.toList()
                viewModel.bulkDelete(ids, folder,
                    onSuccess = { message ->
                        refreshTrigger.value++
                        showDeleteDialog.value = false
                        toastViewModel.showToast(message, ToastType.Success)
                    },
                    onError = { error ->
                        showDeleteDialog.value = false
                        toastViewModel.showToast(error, ToastType.Error)
                    }
                )
            },
            "Delete",
            "Cancel",
            "Deleting..."
        )
    }

    // Empty trash confirm
    if (showEmptyTrashDialog.value) {
        // Calls emptyTrash with no ids or folder. Success and error are handled the same way as in
        // the delete dialog: success reloads through the counter, and error only closes the dialog
        // and shows a toast.
        DeleteConfirmDialog(
            open = true,
            title = "Empty Trash",
            message = "Are you sure you want to empty your trash?",
            onDismiss = { showEmptyTrashDialog.value = false },
            onConfirm = {
                viewModel.emptyTrash(
                    onSuccess = { message ->
                        refreshTrigger.value++
                        showEmptyTrashDialog.value = false
                        toastViewModel.showToast(message, ToastType.Success)
                    },
                    onError = { error ->
                        showEmptyTrashDialog.value = false
                        toastViewModel.showToast(error, ToastType.Error)
                    }
                )
            },
            "Delete",
            "Cancel",
            "Deleting..."
        )
    }

    // Move dialog
    if (showMoveDialog.value) {
        // Options come from getMoveFolderOptions for the current folder. Confirm reads
        // moveTargetFolder at that moment, so the move uses the last choice made. Success and
        // error follow the same pattern as the delete dialog.
        MoveMessageDialog(
            open = true,
            targetFolder = moveTargetFolder.value,
            folders = getMoveFolderOptions(folder),
            onTargetFolderChange = { moveTargetFolder.value = it },
            onDismiss = { showMoveDialog.value = false },
            onConfirm = {
                val ids = selectedItems.filter { it.value }.keys.toList()
                viewModel.bulkMove(ids, moveTargetFolder.value,
                    onSuccess = { msg -> refreshTrigger.value++; showMoveDialog.value = false; toastViewModel.showToast(msg, ToastType.Success) },
                    onError = { error -> showMoveDialog.value = false; toastViewModel.showToast(error, ToastType.Error) }
                )
            }
        )
    }

    // Toast
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

/**
 * Binds the search card directly to the view model's searchField and searchValue holders, read and
 * written through .value. Search and clear both do nothing until pageSizeReady is true.
 */
@Composable
internal fun SearchCard(viewModel: MessagesViewModel) {
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // Each pair is handed unchanged to ReusableSearchCard. The list is rebuilt on every
    // recomposition.
    val searchFieldOptions = listOf(
        "Subject" to "Subject",
        "Body" to "Message",
        "FirstName" to "First Name",
        "LastName" to "Last Name",
        "Email" to "Email Address"
    )

    // Clear empties the search text, returns to page 1 and calls loadMessages directly, not
    // through the refresh counter in MessagesView.
    ReusableSearchCard(
        searchFieldOptions = searchFieldOptions,
        selectedField = viewModel.searchField.value,
        onFieldChange = { viewModel.searchField.value = it },
        searchValue = viewModel.searchValue.value,
        onValueChange = { viewModel.searchValue.value = it },
        // Search starts at page 1 without setPage, whose reload of the whole folder would race
        // the search and could overwrite its results.
        onSearch = { if (pageSizeReady) { viewModel._currentPage.value = 1; viewModel.searchMessages() } },
        onClear = { if (pageSizeReady) { viewModel.searchValue.value = ""; viewModel.setPage(1); viewModel.loadMessages() } }
    )
}

/**
 * The sidebar holds no state of its own: the caller supplies the selected folder and the counts,
 * and a click only reports the folder name through onFolderSelected. The four names used here are
 * the strings the rest of the screen compares against, such as Trash in the action row.
 */
@Composable
fun MessageSidebar(
    selectedFolder: String,
    inboxCount: Int,
    sentCount: Int,
    savedCount: Int,
    trashCount: Int,
    onFolderSelected: (String) -> Unit,
    onComposeClick: () -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp).fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Acme Telecom Message Center",
            modifier = Modifier.fillMaxWidth(),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Delegates to onComposeClick, which MessagesContent uses to navigate to a new-message
        // route.
        OutlinedButton(
            onClick = onComposeClick,
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.Gray)
        ) {
            Text("Compose")
            Spacer(modifier = Modifier.width(4.dp))
            Icon(painterResource(R.drawable.fal_pen_to_square), contentDescription = "Compose", modifier = Modifier.size(14.dp), tint = Color.Gray)
        }
        Spacer(modifier = Modifier.height(24.dp))
        // A row is highlighted only when selectedFolder equals its label exactly, so a folder
        // string with other casing or spelling highlights no row.
        MessageFolderItem(R.drawable.fal_house, "Inbox", inboxCount, selectedFolder == "Inbox", { onFolderSelected("Inbox") })
        MessageFolderItem(R.drawable.fal_arrow_right, "Sent", sentCount, selectedFolder == "Sent", { onFolderSelected("Sent") })
        MessageFolderItem(R.drawable.fal_floppy_disk, "Saved", savedCount, selectedFolder == "Saved", { onFolderSelected("Saved") })
        MessageFolderItem(R.drawable.fal_trash_can, "Trash", trashCount, selectedFolder == "Trash", { onFolderSelected("Trash") })
    }
}

/**
 * A selected row gets the primary color at 10% alpha with a primary border, and other rows are
 * transparent with a light gray border. clickable comes after the vertical padding, so the 4dp
 * gaps between rows do not react to taps.
 */
@Composable
fun MessageFolderItem(
    iconRes: Int,
    label: String,
    count: Int,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val backgroundColor = if (isSelected) MaterialTheme.colorScheme.primary.copy(alpha = 0.1f) else Color.Transparent
    val borderColor = if (isSelected) MaterialTheme.colorScheme.primary else Color.LightGray

    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(4.dp),
        color = backgroundColor,
        border = BorderStroke(1.dp, borderColor)
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = label,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onBackground
            )
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) lets the label take the free width, which pushes the count to the end of
            // the row.
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            Text(
                text = "($count)",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Only an explicit messRead == false draws the row as unread, in black and bold. A true value, or
 * null if the model allows it, draws as read in dark gray.
 */
@Composable
fun MessageListItem(
    message: MessagesModel,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onMessageClick: () -> Unit
) {
    val textColor = if (message.messRead == false) Color.Black else Color.DarkGray

    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The switch changes only the selection. Opening the message is bound to the text column
        // beside it, so the two taps are separate.
        Switch(checked = isChecked, onCheckedChange = onCheckedChange)
        Spacer(modifier = Modifier.width(8.dp))
        Column(
            modifier = Modifier.weight(1f).clickable(onClick = onMessageClick),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A missing name becomes Unknown, and trim drops the space left by an empty one. For
            // example, a first name of "" and a last name of "Lee" give "Lee".
            Text(
                text = "${message.firstName ?: "Unknown"} ${message.lastName ?: "Unknown"}".trim(),
                color = textColor,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = if (message.messRead == false) FontWeight.Bold else FontWeight.Normal),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = message.subject,
                color = textColor,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = if (message.messRead == false) FontWeight.Bold else FontWeight.Normal),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The fixed 72dp width keeps dates aligned down the list. Day and month are both derived
        // from messDate by PublicFunctions.
        Column(
            modifier = Modifier.width(72.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            Text(text = PublicFunctions.displayDay(message.messDate), color = AppThemes.mediumGray, style = MaterialTheme.typography.titleLarge)
            Text(text = PublicFunctions.displayMonth(message.messDate), color = AppThemes.mediumGray, style = MaterialTheme.typography.bodySmall)
        }
    }
}
