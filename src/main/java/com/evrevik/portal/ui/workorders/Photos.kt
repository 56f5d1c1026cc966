/*
 * Shows one work order's photos as a paged two-column grid, under a card of actions for upload,
 * sort, zip download, link sharing, select all and bulk delete. WorkOrderPhotos fetches the access
 * level and the work order summary that feed the header menu. It starts the photo load only once
 * the view model reports pageSizeReady, then crossfades between a spinner and
 * WorkOrderPhotosContent based on the loading flow. WorkOrderPhotosContent owns the selection map
 * and the dialog flags and hands them to WorkOrderPhotosActionButtons, whose button actions change
 * them. After a successful upload or delete it reloads only while pageSizeReady is true, and it
 * reports results as toasts.
 */
package com.evrevik.portal.ui.workorders

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.R
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.models.PhotosModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.DeletePhotoConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.NoResults
import com.evrevik.portal.ui.components.PhotoCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.UploadPhotosDialog
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getWorkOrderViewOptions
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderPhotosViewModel

/**
 * Entry composable: does the fetching and picks spinner or content; every fetch error is
 * swallowed, so a failure leaves the header inputs as empty strings and the list as the view model
 * last held it.
 */
@Composable
fun WorkOrderPhotos(
    navController: NavController,
    woID: Int,
    viewModel: WorkOrderPhotosViewModel,
    userViewModel: UserViewModel
) {
    // Remembered so one service instance serves this composition instead of a new one being built
    // on each recomposition.
    val service = remember { RetrofitClient.createService(WorkOrderService::class.java) }
    // These three start as empty strings, so the header options are first built from empty values
    // and rebuilt once the callbacks and the summary fill them in.
    val accessLevel = remember { mutableStateOf("") }
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val woStatus = remember { mutableStateOf("") }
    val woType = remember { mutableStateOf("") }

    // Keyed on both values, so the effect restarts when pageSizeReady turns true and again for a
    // new woID; while pageSizeReady is false the first load is skipped and waits for the flag.
    LaunchedEffect(woID, pageSizeReady) {
        if (pageSizeReady) {
            try {
                viewModel.loadPhotos(woID)
            } catch (_: Exception) {
            }
        }
    }

    // Keyed only on woID, so the access level and summary are fetched once per work order, not on
    // reloads; the summary request runs after getAccessLevel is called.
    LaunchedEffect(woID) {
        try {
            userViewModel.getAccessLevel { accessLevel.value = it }
            val resp = service.getWorkOrderSummary(woID)
            // A non-success response or a null body leaves the previous status and type in place.
            if (resp.isSuccessful) {
                val body = resp.body()
                if (body != null) {
                    // Null status or type become empty strings, so the state always holds a
                    // non-null String.
                    woStatus.value = body.status ?: ""
                    woType.value = body.type ?: ""
                }
            }
        } catch (_: Exception) {
        }
    }

    val isLoading by viewModel.loading.collectAsState()
    // While loading is true the content branch leaves composition, so everything remembered inside
    // WorkOrderPhotosContent (selection map, open dialogs, header value) is discarded and starts
    // fresh after a load, unless the load ends within the fade, so the delete dialogs close
    // themselves.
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
                        text = "Loading work order photos...",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        color = Color.Gray
                    )
                }
            }
        } else {
            // Passes the current values rather than the states, so the content recomposes when the
            // summary or access level arrives.
            WorkOrderPhotosContent(
                navController = navController,
                woID = woID,
                woStatus = woStatus.value,
                woType = woType.value,
                accessLevel = accessLevel.value,
                viewModel = viewModel
            )
        }
    }
}

/**
 * Lays out the header menu, action card, photo grid and pagination, and owns the selection and the
 * single-delete and bulk-delete dialogs.
 */
@Composable
private fun WorkOrderPhotosContent(
    navController: NavController,
    woID: Int,
    woStatus: String,
    woType: String,
    accessLevel: String,
    viewModel: WorkOrderPhotosViewModel
) {
    // The default viewModel() lookup returns the same instance for the same owner and class, so
    // toasts raised from the action buttons land in the ToastHost composed below.
    val toastViewModel: ToastViewModel = viewModel(
        viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    )
    val photos by viewModel.photos.collectAsState()
    // Starts on the entry for this screen; picking another entry navigates away.
    val selectedOption = remember { mutableStateOf("Photos") }
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    // Maps photoID to checked; an unchecked photo keeps a false entry rather than being removed,
    // so readers test for true values instead of for keys.
    val selected = remember { mutableStateMapOf<Int, Boolean>() }
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    val shareLink = "https://portal.example/Photos/WorkOrder/$woID"
    val showUploadDialog = remember { mutableStateOf(false) }
    // derivedStateOf makes readers recompose only when the any-checked result flips, not on every
    // write to the map.
    val hasSelected by remember { derivedStateOf { selected.any { it.value } } }
    val listEmpty = photos.isEmpty()
    // Sort, download, share and select borders turn to the disabled colour when the page has no
    // photos; the delete border depends only on the selection.
    val sortColor = if (!listEmpty) AppThemes.sort else AppThemes.disabled
    val downloadColor = if (!listEmpty) AppThemes.download else AppThemes.disabled
    val shareColor = if (!listEmpty) AppThemes.share else AppThemes.disabled
    val selectColor = if (!listEmpty) AppThemes.selectAll else AppThemes.disabled
    val deleteDeleteColor = if (hasSelected) AppThemes.delete else AppThemes.disabled
    // A non-null ID means the single-delete dialog is open; the URL is kept alongside it so the
    // dialog can show the photo.
    val deletePhotoId = remember { mutableStateOf<Int?>(null) }
    val deletePhotoUrl = remember { mutableStateOf<String?>(null) }
    val showDeleteSelectedDialog = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    // Read again here because the upload and delete callbacks reload only while it is true.
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Labels are shown as-is. A label outside the when still updates selectedOption but
        // navigates nowhere, and picking this screen's own entry navigates to the same route
        // again.
        HeaderDropdown(
            currentValue = selectedOption.value,
            options = getWorkOrderViewOptions(accessLevel, woStatus, woType),
            labelProvider = { it },
            onValueChange = { selected ->
                selectedOption.value = selected
                val route = when (selected) {
                    "Photos" -> RouteBuilder.workOrderPhotos(woID.toString())
                    "Details" -> RouteBuilder.workOrderDetails(woID.toString())
                    "Tech List" -> RouteBuilder.workOrderTechList(woID.toString())
                    "Scope of Work" -> RouteBuilder.workOrderSow(woID.toString())
                    "Edit" -> RouteBuilder.workOrderEdit(woID.toString())
                    "View" -> RouteBuilder.workOrderView(woID.toString())
                    "Notes" -> RouteBuilder.workOrderNotes(woID.toString())
                    "Attachments" -> RouteBuilder.workOrderAttachments(woID.toString())
                    else -> null
                }
                if (route != null) {
                    navController.navigate(route)
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        // weight(1f) gives this column the height left under the header, so only the card, grid
        // and pagination scroll while the header stays put.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp)
                .verticalScroll(scrollState)
        ) {
            // The header count is photos.size, so it counts the photos loaded for the current page
            // only.
            StandardCard(
                content = {
                    WorkOrderPhotosActionButtons(
                        photos = photos,
                        woID = woID,
                        selected = selected,
                        clipboard = clipboard,
                        context = context,
                        shareLink = shareLink,
                        showUploadDialog = showUploadDialog,
                        canDelete = hasSelected,
                        sortColor = sortColor,
                        downloadColor = downloadColor,
                        shareColor = shareColor,
                        selectColor = selectColor,
                        deleteDeleteColor = deleteDeleteColor,
                        showDeleteSelectedDialog = showDeleteSelectedDialog,
                        navController = navController,
                        viewModel = viewModel
                    )
                },
                header = {
                    Text(
                        text = "(${photos.size}) Photos for WO# $woID",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 0.dp, end = 0.dp, top = 8.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // noResults is a separate flag from the view model; when it is false and photos is
                // empty, the grid area stays blank.
                if (noResults) {
                    NoResults("No photos found.")
                } else {
                    // Splits photos into rows of two, so 5 photos give rows of 2, 2 and 1.
                    val chunked = photos.chunked(2)
                    chunked.forEach { rowItems ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // A missing key counts as unchecked. Edit navigates straight away,
                            // while delete only records the ID and URL, which opens the dialog
                            // further down.
                            rowItems.forEach { photo ->
                                PhotoCard(
                                    modifier = Modifier.weight(1f),
                                    photo = photo,
                                    isSelected = selected[photo.photoID] == true,
                                    onSelectionChanged = { checked -> selected[photo.photoID] = checked },
                                    onEdit = {
                                        navController.navigate(
                                            RouteBuilder.editWorkOrderPhoto(photo.photoID.toString())
                                        )
                                    },
                                    onDelete = {
                                        deletePhotoId.value = photo.photoID
                                        deletePhotoUrl.value = photo.photoUrl
                                    }
                                )
                            }
                            // With an odd count the last card shares its row with an equal-weight
                            // spacer, so it keeps half the width instead of stretching.
                            if (rowItems.size < 2) Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }

            // The pagination bar appears only with two or more pages; setPage also takes woID,
            // presumably so the view model can fetch that page.
            if (totalPages > 1) {
                PaginationBar(
                    currentPage = currentPage,
                    totalPages = totalPages,
                    onPageChange = { newPage ->
                        viewModel.setPage(woID, newPage)
                    }
                )
            }
        }
    }

    // Emitted after the Column inside the Crossfade Box, so toasts draw above the list.
    val toasts = toastViewModel.toasts
    ToastHost(
        toasts = toasts,
        onDismiss = { id -> toastViewModel.dismissToast(id) }
    )

    // Each picked URI is passed to uploadPhoto with its index; the list reloads once when the
    // dialog reports completion, provided pageSizeReady is true.
    UploadPhotosDialog(
        visible = showUploadDialog.value,
        onDismissRequest = { showUploadDialog.value = false },
        parentType = "WorkOrder",
        parentId = woID,
        context = context,
        onUploadSelected = { uri, _, index ->
            viewModel.uploadPhoto(context, uri, index)
        },
        onUploadComplete = {
            if (pageSizeReady) {
                viewModel.loadPhotos(woID)
            }
        },
        viewPhotosRoute = RouteBuilder.workOrderNewPhotos(woID.toString()),
        navController = navController
    )

    // The single-delete dialog is composed only while an ID is pending, and dismissing it clears
    // the ID.
    if (deletePhotoId.value != null) {
        DeletePhotoConfirmDialog(
            visible = true,
            title = "Delete Photo",
            message = "Are you sure you want to delete this photo? This action cannot be undone.",
            onDismissRequest = { deletePhotoId.value = null },
            onConfirm = {
                val id = deletePhotoId.value
                if (id != null) {
                    // Uses the same bulk call with a one-element list. On success the photo is
                    // dropped from the selection, the list reloads and the dialog closes; on
                    // failure only an error toast shows and the dialog stays open for a retry or a
                    // cancel.
                    viewModel.deleteSelectedPhotos(woID.toString(), listOf(id)) { success, message ->
                        if (success) {
                            toastViewModel.showToast(message, ToastType.Success)
                            selected.remove(id)
                            if (pageSizeReady) {
                                viewModel.loadPhotos(woID)
                            }
                            deletePhotoId.value = null
                        } else {
                            toastViewModel.showToast(message, ToastType.Error)
                        }
                    }
                }
            },
            photoUrl = deletePhotoUrl.value,
            confirmText = "Delete",
            dismissText = "Cancel",
            loadingText = "Deleting..."
        )
    }
    // Always composed and shown by its flag. On confirm, only keys mapped to true are sent; they
    // are collected at confirm time, so changes made while the dialog is open are included.
    DeleteConfirmDialog(
        visible = showDeleteSelectedDialog.value,
        title = "Delete Selected Photos",
        message = "Are you sure you want to delete the selected photos? This action cannot be undone.",
        onDismissRequest = { showDeleteSelectedDialog.value = false },
        onConfirm = {
            val ids = selected.filter { it.value }.keys.toList()
            viewModel.deleteSelectedPhotos(woID.toString(), ids) { success, message ->
                if (success) {
                    toastViewModel.showToast(message, ToastType.Success)
                    // Clears every entry, including the false ones left by unchecking.
                    selected.clear()
                    if (pageSizeReady) {
                        viewModel.loadPhotos(woID)
                    }
                    // The dialog closes only on success; a failure leaves it open, as for the
                    // single delete.
                    showDeleteSelectedDialog.value = false
                } else {
                    toastViewModel.showToast(message, ToastType.Error)
                }
            }
        },
        confirmText = "Delete",
        dismissText = "Cancel",
        loadingText = "Deleting..."
    )
}

/**
 * Builds six buttons as (label, border colour, (icon, action)) triples and lays them out two per
 * row; actions change the caller's selection map and dialog states directly.
 */
@Composable
internal fun WorkOrderPhotosActionButtons(
    photos: List<PhotosModel>,
    woID: Int,
    selected: MutableMap<Int, Boolean>,
    clipboard: ClipboardManager,
    context: Context,
    shareLink: String,
    showUploadDialog: MutableState<Boolean>,
    canDelete: Boolean,
    sortColor: Color,
    downloadColor: Color,
    shareColor: Color,
    selectColor: Color,
    deleteDeleteColor: Color,
    showDeleteSelectedDialog: MutableState<Boolean>,
    navController: NavController,
    viewModel: WorkOrderPhotosViewModel
) {
    // Same owner and class as in the content, so this is the same ToastViewModel instance that the
    // content's ToastHost shows.
    val toastViewModel: ToastViewModel = viewModel(
        viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    )
    // The system save dialog lets the user pick where the zip goes; a cancel gives a null URI and
    // nothing starts.
    val downloadLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/zip")
    ) { uri ->
        if (uri != null) {
            viewModel.downloadPhotoToUri(context, woID, uri)
        }
    }
    val progress by viewModel.downloadProgress.collectAsState()
    // Progress strictly between 0 and 100 replaces the label, for example 42 becomes "42%"; both 0
    // and 100 show "Download All".
    val downloadLabel = if (progress in 1..99) "$progress%" else "Download All"
    val actionButtons = listOf(
        Triple(
            "Add Photo",
            AppThemes.upload,
            Pair(R.drawable.fal_upload, { showUploadDialog.value = true })
        ),
        Triple(
            "Sort",
            sortColor,
            Pair(
                R.drawable.fal_sort,
                {
                    if (photos.isNotEmpty()) {
                        navController.navigate(RouteBuilder.workOrderSortPhotos(woID.toString()))
                    }
                }
            )
        ),
        Triple(
            downloadLabel,
            downloadColor,
            Pair(
                R.drawable.fal_download,
                {
                    // Launches only at progress 0, so taps during a download, or while progress
                    // stays at 100, start nothing.
                    if (progress == 0 && photos.isNotEmpty()) {
                        // The string is the suggested file name in the save dialog; the user may
                        // change it.
                        downloadLauncher.launch("WO $woID Photos.zip")
                    }
                }
            )
        ),
        Triple(
            "Share",
            shareColor,
            Pair(
                R.drawable.fal_share,
                {
                    if (photos.isNotEmpty()) {
                        // Copies the link built from woID, then confirms with an info toast
                        // through the shared ToastViewModel.
                        clipboard.setText(AnnotatedString(shareLink))
                        toastViewModel.showToast("Link copied to clipboard", ToastType.Info)
                    }
                }
            )
        ),
        Triple(
            "Select All",
            selectColor,
            Pair(
                R.drawable.fal_check_double,
                {
                    if (photos.isNotEmpty()) {
                        // Toggles against the current page: if any photo is checked, all are
                        // unchecked, otherwise all are checked. Example: 4 photos with 1 checked
                        // leave all 4 set to false.
                        val anySelected = photos.any { selected[it.photoID] == true }
                        photos.forEach { selected[it.photoID] = !anySelected }
                    }
                }
            )
        ),
        Triple(
            "Delete",
            deleteDeleteColor,
            Pair(R.drawable.fal_trash, { showDeleteSelectedDialog.value = true })
        )
    )
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Six entries split into three rows of two.
        actionButtons.chunked(2).forEach { rowItems ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                rowItems.forEach { (label, color, iconAndAction) ->
                    val (iconRes, action) = iconAndAction
                    // In the else branch, Add Photo has no "Download" in its label and is always
                    // enabled. "Download All" needs photos, and a percentage label such as "42%"
                    // is enabled, but its action does nothing until progress returns to 0.
                    OutlinedButton(
                        onClick = action,
                        modifier = Modifier
                            .weight(1f)
                            .height(40.dp),
                        enabled = when (label) {
                            "Delete" -> canDelete
                            "Sort", "Share", "Select All" -> photos.isNotEmpty()
                            else -> !label.contains("Download") || photos.isNotEmpty()
                        },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = MaterialTheme.colorScheme.secondary
                        ),
                        border = BorderStroke(1.dp, color)
                    ) {
                        // A percentage label gets the text plus a thin bar, with progress scaled
                        // to 0..1, so 42 draws 0.42.
                        if (label.endsWith("%")) {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = label,
                                    color = color,
                                    fontSize = 14.sp
                                )
                                Spacer(modifier = Modifier.height(2.dp))
                                LinearProgressIndicator(
                                    progress = { progress / 100f },
                                    modifier = Modifier
                                        .fillMaxWidth(0.9f)
                                        .height(3.dp),
                                    color = color
                                )
                            }
                        } else {
                            // Non-progress labels show the drawable tinted with the border colour,
                            // then the text.
                            Icon(
                                painter = painterResource(id = iconRes),
                                contentDescription = label,
                                modifier = Modifier.size(20.dp),
                                tint = color
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = label,
                                color = color
                            )
                        }
                    }
                }
                // Pads an odd final row so a lone button keeps half the width.
                if (rowItems.size < 2) Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
