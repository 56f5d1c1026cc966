/*
 * Shows a paged, searchable list of expenses in Compose, driven by the state flows of
 * ExpensesViewModel. ExpensesListView starts a load once the view model reports its page size as
 * ready, and again each time a shared refresh counter changes. It crossfades between a spinner and
 * ExpensesListContent. The content lays out a search card, one ExpenseCard per expense (or a
 * no-results card) and pagination controls, and it runs the delete-confirmation and
 * attachment-save flows. The access level is fetched on every load and decides whether delete
 * buttons appear. A delete that does not change the page bumps the counter to force a reload.
 */
package com.evrevik.portal.ui.expenses

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.ExpensesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.BasicSearchCard
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.NoResultsCard
import com.evrevik.portal.ui.components.PaginationControls
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ExpensesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

@Composable
fun ExpensesListView(
    navController: NavController,
    viewModel: ExpensesViewModel,
    userViewModel: UserViewModel
) {
    // Starts empty, so delete buttons stay hidden until the access-level callback supplies a
    // value, because ExpenseCard shows them only for "Admin". It is held here rather than in the
    // content because Crossfade removes the content while loading, and state remembered inside the
    // content would be discarded.
    var accessLevel by remember { mutableStateOf("") }
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val isLoading by viewModel.loading.collectAsState()

    // This counter is only a reload signal, and its value carries no meaning. The content
    // increments it, which changes a key of the effect below. For example, going from 0 to 1
    // relaunches the effect and reloads the current list.
    val refreshTrigger = remember { mutableIntStateOf(0) }
    // The effect relaunches whenever either key changes. While pageSizeReady is false it does
    // nothing, so the first load waits until the view model reports a page size. A later change
    // from false to true then starts it.
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady) {
        if (pageSizeReady) {
            // Exceptions thrown directly by either call are caught and dropped here, so nothing is
            // shown to the user from this block.
            try {
                // The level arrives through a callback. Assigning it to the remembered state
                // recomposes the cards, which re-evaluates the Admin check on their delete
                // buttons.
                userViewModel.getAccessLevel { level -> accessLevel = level }
                viewModel.loadExpenses()
            } catch (_: Exception) { }
        }
    }

    // While isLoading is true the spinner replaces the list entirely, and the list content leaves
    // composition once the fade finishes.
    Crossfade(targetState = isLoading) { loading ->
        if (loading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Loading expenses...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // refreshTrigger is passed as MutableState rather than a value so the delete success
            // path can write to it and relaunch the effect above.
            ExpensesListContent(
                navController = navController,
                viewModel = viewModel,
                accessLevel = accessLevel,
                refreshTrigger = refreshTrigger
            )
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun ExpensesListContent(
    navController: NavController,
    viewModel: ExpensesViewModel,
    accessLevel: String,
    refreshTrigger: MutableState<Int>
) {
    // viewModel() resolves a ToastViewModel from the nearest ViewModelStoreOwner. The toasts
    // therefore live in that view model, not in this composable's remembered state.
    val toastViewModel: ToastViewModel = viewModel()
    val context = LocalContext.current
    val expenses by viewModel.expenses.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    // Read again here to drive the pull-to-refresh spinner. The outer Crossfade uses the same flow
    // to swap this content out.
    val isLoading by viewModel.loading.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // Dialog visibility and the expense it targets are held separately. The dialog is composed
    // only when both are set, which the check further down enforces.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val expenseToDelete = remember { mutableStateOf<ExpensesModel?>(null) }
    // These two values carry the suggested file name and the expense ID across the picker round
    // trip. Both must be non-blank when the result arrives, or the download is skipped.
    val downloadFileName = remember { mutableStateOf("") }
    val downloadExpenseID = remember { mutableStateOf("") }
    // The save picker returns only a Uri, or null when cancelled. The chosen file's name and
    // expense are kept in state so the result callback can start the download.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("*/*"),
        onResult = { uri: Uri? ->
            if (uri != null && downloadFileName.value.isNotBlank() && downloadExpenseID.value.isNotBlank()) {
                // ExpenseCard decides where to draw a progress overlay by comparing
                // viewModel.downloadFileName with the last path segment of its own attachment URL.
                viewModel.downloadAttachment(context, downloadExpenseID.value, downloadFileName.value, uri)
            }
        }
    )

    // A pull calls loadExpenses directly instead of bumping refreshTrigger, so it does not
    // re-fetch the access level. It is ignored until the page size is ready.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isLoading,
        onRefresh = { if (pageSizeReady) viewModel.loadExpenses() }
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The search card is the first lazy item, so it scrolls with the list instead of
                // staying pinned above it.
                item { SearchCard(viewModel, navController) }
                if (noResults) {
                    item { NoResultsCard() }
                } else {
                    // On download, the file name is the part of the URL after the last slash. For
                    // example, ".../receipts/r42.pdf" gives "r42.pdf". That name becomes the
                    // picker's suggested name and also the key the cards use to match progress.
                    items(expenses) { expense ->
                        ExpenseCard(
                            viewModel = viewModel,
                            expense = expense,
                            onEdit = { navController.navigate(RouteBuilder.editExpense(expense.expenseID.toString())) },
                            onDelete = {
                                expenseToDelete.value = expense
                                showDeleteDialog.value = true
                            },
                            accessLevel = accessLevel,
                            onDownloadClick = { fileUrl ->
                                val fileName = fileUrl.substringAfterLast("/")
                                downloadFileName.value = fileName
                                downloadExpenseID.value = expense.expenseID.toString()
                                launcher.launch(fileName)
                            }
                        )
                    }
                }
                // Pagination is shown only when there is more than one page. A single page gets no
                // controls.
                if (totalPages > 1) {
                    item { PaginationControls(viewModel, currentPage, totalPages) }
                }
            }

            // Declared after the list inside the same Box, so it draws over the list, centred at
            // the top.
            PullRefreshIndicator(
                refreshing = isLoading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // Cancelling clears both the flag and the target. Success and error only hide the
            // dialog, so expenseToDelete stays set until the next delete click overwrites it.
            expenseToDelete.value?.let { expense ->
                if (showDeleteDialog.value) {
                    DeleteConfirmDialog(
                        visible = true,
                        title = "Delete Expense",
                        message = "Are you sure you want to delete \"${expense.name}\"?",
                        onDismiss = { showDeleteDialog.value = false; expenseToDelete.value = null },
                        onConfirm = {
                            expenseToDelete.value?.let { item ->
                                viewModel.deleteExpense(
                                    expenseID = item.expenseID,
                                    onSuccess = { msg ->
                                        // Step back a page when the last item on it was removed
                                        if (viewModel.expenses.value.size == 1 && viewModel.currentPage.value > 1) {
                                            // The check reads the view model's live values when
                                            // the callback runs. For example, on page 3 with one
                                            // expense left, a successful delete calls setPage(2).
                                            // This branch does not bump refreshTrigger.
                                            val prevPage = viewModel.currentPage.value - 1
                                            viewModel.setPage(prevPage)
                                        } else {
                                            // Incrementing the counter relaunches the outer
                                            // LaunchedEffect, which fetches the access level again
                                            // and reloads the current page.
                                            refreshTrigger.value++
                                        }
                                        showDeleteDialog.value = false
                                        toastViewModel.showToast(msg, ToastType.Success)
                                    },
                                    onError = { msg ->
                                        showDeleteDialog.value = false
                                        toastViewModel.showToast(msg, ToastType.Error)
                                    }
                                )
                            }
                        },
                        confirmText = "Delete",
                        cancelText = "Cancel",
                        loadingText = "Deleting..."
                    )
                }
            }
        }
    }

    // Toasts raised by the delete outcomes render here. onRemove asks the view model to dismiss
    // each toast individually.
    ToastHost(toasts = toastViewModel.toasts, onRemove = { toastViewModel.dismissToast(it) })
}

@Composable
private fun SearchCard(viewModel: ExpensesViewModel, navController: NavController) {
    val totalItems by viewModel.totalCount.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // The label is built from the total count across all pages, not from the number of expenses
    // shown on the current page.
    val label = PublicFunctions.pluralizeLabel(totalItems, "Expense")

    // Search and clear are both ignored until the page size is ready. Clear empties the search
    // text before reloading, so the reload fetches the unfiltered list.
    BasicSearchCard(
        label = label,
        searchValue = viewModel.searchValue.value,
        onSearchValueChange = { viewModel.searchValue.value = it },
        rebindValue = true,
        onSearchClick = { if (pageSizeReady) viewModel.searchExpenses() },
        onClearClick = {
            viewModel.searchValue.value = ""
            if (pageSizeReady) viewModel.loadExpenses()
        },
        onAddClick = { navController.navigate(RouteBuilder.createExpense()) }
    )
}

@Composable
private fun ExpenseCard(
    viewModel: ExpensesViewModel,
    expense: ExpensesModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    accessLevel: String,
    onDownloadClick: (String) -> Unit
) {
    // Every card collects the same shared progress and file-name flows. Only a card whose
    // attachment name matches currentDownloadingFile draws the overlay.
    val progress by viewModel.downloadProgress.collectAsState()
    val currentDownloadingFile by viewModel.downloadFileName.collectAsState()

    StandardCard(
        title = {
            Text(
                text = expense.name,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(end = 8.dp)
            )
        },
        info = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Description is skipped when null or blank. Category, date and amount are
                    // always printed.
                    if (!expense.description.isNullOrBlank()) {
                        Text(text = "Description: ${expense.description}", fontSize = 14.sp, color = Color.Gray)
                    }
                    Text(text = "Category: ${expense.category}", fontSize = 14.sp)
                    Text(text = "Date: ${expense.expenseDate}", fontSize = 14.sp)
                    Text(text = "Amount: ${PublicFunctions.formatCurrency(expense.amount)}", fontSize = 14.sp)
                    // The work-order line appears only when woRefID has non-blank text.
                    if (!expense.woRefID.isNullOrBlank()) {
                        Text(text = "WO #: ${expense.woRefID}", fontSize = 14.sp)
                    }
                }

                // ✅ Attachment thumbnail or icon
                expense.fileUrl?.takeIf { it.isNotBlank() }?.let { fileUrl ->
                    val isImage = PublicFunctions.isImageFile(fileUrl)
                    // Matching is by file name alone, with the URL path before the last slash
                    // ignored.
                    val isCurrentFile = fileUrl.substringAfterLast("/") == currentDownloadingFile
                    // The range 1..99 hides the overlay at 0 and at 100. It therefore appears only
                    // once progress is under way and disappears when the download completes.
                    val isDownloading = isCurrentFile && progress in 1..99

                    Box(
                        modifier = Modifier.padding(start = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Image attachments show a thumbnail loaded from the URL with Coil. Other
                        // files show a drawable chosen by PublicFunctions.extensionIcon. Both are
                        // 80 dp and tapping either starts the save flow.
                        if (isImage) {
                            AsyncImage(
                                model = fileUrl,
                                contentDescription = "Attachment",
                                modifier = Modifier
                                    .size(80.dp)
                                    .clip(RoundedCornerShape(6.dp))
                                    .border(1.dp, Color.LightGray, RoundedCornerShape(6.dp))
                                    .clickable { onDownloadClick(fileUrl) }
                            )
                        } else {
                            Image(
                                painter = painterResource(id = PublicFunctions.extensionIcon(fileUrl)),
                                contentDescription = "File icon",
                                modifier = Modifier
                                    .size(80.dp)
                                    .clip(RoundedCornerShape(6.dp))
                                    .border(1.dp, Color.LightGray, RoundedCornerShape(6.dp))
                                    .clickable { onDownloadClick(fileUrl) }
                            )
                        }

                        // The dim layer fills the thumbnail box through matchParentSize, and the
                        // ring and percentage are centred on top of it.
                        if (isDownloading) {
                            Box(
                                modifier = Modifier
                                    .matchParentSize()
                                    .background(Color.Black.copy(alpha = 0.4f))
                            )
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // Progress is a percentage, so dividing by 100f gives the 0 to 1
                                // fraction the indicator expects. For example, 45 becomes 0.45.
                                CircularProgressIndicator(
                                    progress = { progress / 100f },
                                    modifier = Modifier.size(32.dp),
                                    color = Color.White,
                                    strokeWidth = 3.dp
                                )
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    "$progress%",
                                    color = Color.White,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }
                }
            }
        },
        actions = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Edit is offered to every user, whatever their access level.
                IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.Edit, contentDescription = "Edit expense")
                }
                // The comparison is an exact, case-sensitive string match. Any other value,
                // including the initial empty string, hides the delete button.
                if (accessLevel == "Admin") {
                    Spacer(Modifier.width(4.dp))
                    IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete expense")
                    }
                }
            }
        }
    )
}
