/*
 * Shows one quote's photos as a paged two-column grid, with action buttons, a navigation dropdown,
 * and upload and delete dialogs. QuotePhotos starts the photo load once the view model reports
 * pageSizeReady, and separately fetches the user's access level and the quote status. A Crossfade
 * switches between a spinner and QuotePhotosContent based on the view model's loading flow.
 * QuotePhotosContent owns the selection map and the dialog flags, and hands them to
 * QuotePhotosActionButtons, whose buttons change that state. After an upload or a successful
 * delete, the photos are reloaded through the view model, but only if pageSizeReady is true.
 */
package com.evrevik.portal.ui.quotes

import android.content.Context
import android.net.Uri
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.R
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.models.PhotosModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.DeletePhotoConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.NoResults
import com.evrevik.portal.ui.components.PhotoCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.UploadPhotosDialog
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getQuoteViewOptions
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.viewmodels.QuotePhotosViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Entry composable for the screen. It only gathers data (photos, access level, status) and picks
 * between the loading view and the content; all user interaction lives in QuotePhotosContent.
 */
@Composable
fun QuotePhotos(
    navController: NavController,
    quoteID: Int,
    viewModel: QuotePhotosViewModel,
    userViewModel: UserViewModel
) {
    // Wrapped in remember, so the Retrofit service is created once while this composable stays in
    // composition, not on every recomposition.
    val quoteService = remember {
        RetrofitClient.createService(QuoteService::class.java)
    }

    // Starts as an empty string and is filled in by the getAccessLevel callback, so the dropdown
    // options can change once it arrives.
    var accessLevel by remember { mutableStateOf("") }
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // Stays empty until a successful summary response arrives; a summary whose status is null also
    // leaves it empty.
    val status = remember { mutableStateOf("") }

    val loading by viewModel.loading.collectAsState()

    // Keyed on both quoteID and pageSizeReady, so the effect restarts when either changes. While
    // pageSizeReady is false it returns at once, and the first load happens when the flag turns
    // true.
    LaunchedEffect(quoteID, pageSizeReady) {
        if (!pageSizeReady) return@LaunchedEffect
        try {
            viewModel.loadPhotos(quoteID)
        } catch (e: Exception) {
        }
    }

    // Keyed only on quoteID, so the access level and summary are fetched once per quote,
    // independently of the photo load above.
    LaunchedEffect(quoteID) {
        try {
            userViewModel.getAccessLevel {
                accessLevel = it
            }

            // The summary request runs after getAccessLevel has been called; a response that is
            // not successful leaves status unchanged.
            val res = quoteService.getQuoteSummary(quoteID)
            if (res.isSuccessful) {
                res.body()?.let { status.value = it.status ?: "" }
            }
        } catch (_: Exception) {
        }
    }

    // While loading, the content leaves composition. Its remembered state (selection, scroll
    // position, open dialogs) therefore starts fresh after a load, unless the load ends within the
    // fade, so the delete dialogs close themselves.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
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
            // status.value is read here, so the content recomposes with the new status once the
            // summary fetch sets it.
            QuotePhotosContent(
                navController = navController,
                quoteID = quoteID,
                quoteStatus = status.value,
                accessLevel = accessLevel,
                viewModel = viewModel
            )
        }
    }
}

/**
 * Holds all per-screen UI state: selection, dialog flags and the photo pending single deletion. It
 * wires the grid, the action buttons and the dialogs to the view model's operations.
 */
@Composable
private fun QuotePhotosContent(
    navController: NavController,
    quoteID: Int,
    quoteStatus: String,
    accessLevel: String,
    viewModel: QuotePhotosViewModel,
) {
    // viewModel() with no key returns the instance scoped to the current ViewModelStoreOwner. When
    // QuotePhotosActionButtons sits under the same owner it gets this same instance, so its toasts
    // appear in the ToastHost below.
    val toastViewModel: ToastViewModel = viewModel()
    val photos by viewModel.photos.collectAsState()
    // Defaults to "Photos" because this is the photos screen; onSelect updates it before
    // navigating.
    var selectedOption by remember { mutableStateOf("Photos") }

    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val noResults by viewModel.noResults.collectAsState()

    // Maps photoID to its checked state. Unchecking stores false instead of removing the key,
    // which is why reads compare with == true or use any { it }.
    val selectedPhotos = remember { mutableStateMapOf<Int, Boolean>() }
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current
    // Built from quoteID; the Share button copies this string to the clipboard.
    val shareUrl = "https://portal.company.example/Photos/Quote/$quoteID"

    val showUploadDialog = remember { mutableStateOf(false) }

    // derivedStateOf recomputes when the map changes but only notifies readers when the Boolean
    // flips. For example, the map {5: false} gives false, and setting 7 to true makes it true.
    val hasSelection by remember { derivedStateOf { selectedPhotos.values.any { it } } }

    // Action Buttons
    val sortButtonColor = if (photos.isNotEmpty()) AppThemes.sort else AppThemes.disabled
    // Download, share and select-all use the same empty-list rule as sort; the delete colour
    // depends on selection instead of on photos.
    val downloadButtonColor = if (photos.isNotEmpty()) AppThemes.download else AppThemes.disabled
    val shareButtonColor = if (photos.isNotEmpty()) AppThemes.share else AppThemes.disabled

    val selectAllColor = if (photos.isNotEmpty()) AppThemes.selectAll else AppThemes.disabled
    val deleteColor = if (hasSelection) AppThemes.delete else AppThemes.disabled

    // A non-null photoToDelete opens the single-photo delete dialog; photoToDeleteUrl is passed
    // along as that dialog's image.
    var photoToDelete by remember { mutableStateOf<Int?>(null) }
    var photoToDeleteUrl by remember { mutableStateOf<String?>(null) }
    // Controls the bulk delete dialog, separate from the single-photo one.
    val showConfirmDialog = remember { mutableStateOf(false) }


    // Scrolling & pagination
    val scrollState = rememberScrollState()
    // Read again here so reloads after an upload or a delete are skipped while page size is not
    // ready.
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()


    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start
    ) {
        // The options depend on accessLevel and quoteStatus, both of which arrive asynchronously,
        // so the menu can change after the first frame.
        val menuOptions = getQuoteViewOptions(accessLevel, quoteStatus)
        // Every listed option navigates, including "Photos", which navigates to this screen's
        // route again. A label not matched in the when only updates selectedOption.
        HeaderDropdown(
            selectedOption = selectedOption,
            options = menuOptions,
            labelFor = { it },
            onSelect = { selectedOption = it
                when (it) {
                    "Details" -> navController.navigate(RouteBuilder.quoteDetails(quoteID.toString()))
                    "Tech List" -> navController.navigate(RouteBuilder.quoteTechList(quoteID.toString()))
                    "Scope of Work" -> navController.navigate(RouteBuilder.quoteSow(quoteID.toString()))
                    "Photos" -> navController.navigate(RouteBuilder.quotePhotos(quoteID.toString()))
                    "Edit" -> navController.navigate(RouteBuilder.quoteEdit(quoteID.toString()))
                    "View" -> navController.navigate(RouteBuilder.quoteView(quoteID.toString()))
                    "Notes" -> navController.navigate(RouteBuilder.quoteNotes(quoteID.toString()))
                    "Attachments" -> navController.navigate(RouteBuilder.quoteAttachments(quoteID.toString()))
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        // Scrollable photo grid
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp)
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.Start
        ) {
            // The title count is the size of the photos list currently held by the view model.
            StandardCard(
                title = {
                    Text(
                        text = "(${photos.size}) Photos for Quote# $quoteID",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                },
                content = {
                    QuotePhotosActionButtons(
                        photos = photos,
                        quoteID = quoteID,
                        selectedPhotos = selectedPhotos,
                        clipboardManager = clipboardManager,
                        context = context,
                        shareUrl = shareUrl,
                        showUploadDialog = showUploadDialog,
                        hasSelection = hasSelection,
                        sortButtonColor = sortButtonColor,
                        downloadButtonColor = downloadButtonColor,
                        shareButtonColor = shareButtonColor,
                        selectAllColor = selectAllColor,
                        deleteColor = deleteColor,
                        showConfirmDialog = showConfirmDialog,
                        navController = navController,
                        viewModel = viewModel
                    )
                }
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The view model's noResults flag decides between the empty message and the grid;
                // the emptiness of photos is not checked here.
                if (noResults) {
                    NoResults("No photos found.")
                } else {
                    // chunked(2) splits the list into rows of two; five photos give rows of 2, 2
                    // and 1.
                    photos.chunked(2).forEach { rowItems ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            rowItems.forEach { photo ->
                                PhotoCard(
                                    modifier = Modifier.weight(1f),
                                    photo = photo,
                                    checked = selectedPhotos[photo.photoID] == true,
                                    onCheckedChange = { selectedPhotos[photo.photoID] = it },
                                    onEdit = {
                                        navController.navigate(RouteBuilder.editQuotePhoto(photo.photoID.toString()))
                                    },
                                    onDelete = {
                                        photoToDelete = photo.photoID
                                        photoToDeleteUrl = photo.photoUrl
                                    }
                                )
                            }
                            // A lone photo in the last row gets a weighted Spacer beside it, so it
                            // keeps half the width instead of stretching across the row.
                            if (rowItems.size < 2) Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }

            // The bar is shown only when there is more than one page; setPage receives quoteID so
            // the view model can load the chosen page for this quote.
            if (totalPages > 1) {
                PaginationBar(
                    currentPage = currentPage,
                    totalPages = totalPages,
                    onPageChange = { newPage -> viewModel.setPage(quoteID, newPage) }
                )
            }
        }
    }

    // Emitted after the main Column, so in the parent's stacking layout the toasts draw above the
    // grid.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { toastViewModel.dismissToast(it) })

    // Always composed, with visibility driven by showUploadDialog. onUpload ignores its second
    // argument and forwards the entity id as quoteID. onUploadComplete reloads only when the page
    // size is ready.
    UploadPhotosDialog(
        showDialog = showUploadDialog.value,
        onDismiss = { showUploadDialog.value = false },
        entityType = "Quote",
        entityId = quoteID,
        context = context,
        onUpload = { uri, _, entityId ->
            viewModel.uploadPhoto(
                context = context,
                uri = uri,
                quoteID = entityId
            )
        },
        onUploadComplete = { if (pageSizeReady) viewModel.loadPhotos(quoteID) },
        entityRoute = RouteBuilder.quoteNewPhotos(quoteID.toString()),
        navController = navController
    )

    // Delete dialogs
    if (photoToDelete != null) {
        // On success it shows a toast, drops the id from selectedPhotos so a deleted photo cannot
        // keep Delete enabled, reloads, and clears photoToDelete to close the dialog. On failure
        // only an error toast is shown, and the dialog stays open.
        DeletePhotoConfirmDialog(
            showDialog = true,
            title = "Delete Photo",
            message = "Are you sure you want to delete this photo? This action cannot be undone.",
            onDismiss = { photoToDelete = null },
            onConfirm = { // Delete Photo
                photoToDelete?.let { photoId ->
                    viewModel.deleteSelectedPhotos(
                        parentID = quoteID.toString(),
                        selectedPhotoIDs = listOf(photoId),
                        onResult = { success, msg ->
                            if (success) {
                                toastViewModel.showToast(msg, ToastType.Success)
                                selectedPhotos.remove(photoId)
                                if (pageSizeReady) { viewModel.loadPhotos(quoteID) }
                                photoToDelete = null
                            } else {
                                toastViewModel.showToast(msg, ToastType.Error)
                            }
                        }
                    )
                }
            },
            imageUrl = photoToDeleteUrl,
            buttonTextConfirm = "Delete",
            buttonTextDismiss = "Cancel",
            confirmDialogText = "Deleting..."
        )
    }
    // onConfirm sends only the ids whose value is true; {3: true, 4: false, 7: true} sends [3, 7].
    // Success clears the whole selection, reloads and closes the dialog. Failure shows an error
    // toast and leaves the dialog open.
    DeleteConfirmDialog(
        showDialog = showConfirmDialog.value,
        title = "Delete Selected Photos",
        message = "Are you sure you want to delete the selected photos? This action cannot be undone.",
        onDismiss = { showConfirmDialog.value = false },
        onConfirm = { // Delete Selected Photos
            val ids = selectedPhotos.filterValues { it }.keys.toList()
            viewModel.deleteSelectedPhotos(
                parentID = quoteID.toString(),
                selectedPhotoIDs = ids,
                onResult = { success, msg ->
                    if (success) {
                        toastViewModel.showToast(msg, ToastType.Success)
                        selectedPhotos.clear()
                        if (pageSizeReady) viewModel.loadPhotos(quoteID)
                        showConfirmDialog.value = false
                    } else {
                        toastViewModel.showToast(msg, ToastType.Error)
                    }
                }
            )
        },
        buttonTextConfirm = "Delete",
        buttonTextDismiss = "Cancel",
        confirmDialogText = "Deleting..."
    )
}

/**
 * Builds the six action buttons from the state passed down by QuotePhotosContent. Most buttons
 * only flip that state or navigate; Download launches a system save picker and then hands the
 * chosen URI to the view model.
 */
@Composable
internal fun QuotePhotosActionButtons(
    photos: List<PhotosModel>,
    quoteID: Int,
    selectedPhotos: MutableMap<Int, Boolean>,
    clipboardManager: ClipboardManager,
    context: Context,
    shareUrl: String,
    showUploadDialog: MutableState<Boolean>,
    hasSelection: Boolean,
    sortButtonColor: Color,
    downloadButtonColor: Color,
    shareButtonColor: Color,
    selectAllColor: Color,
    deleteColor: Color,
    showConfirmDialog: MutableState<Boolean>,
    navController: NavController,
    viewModel: QuotePhotosViewModel
) {
    // Resolves the same ToastViewModel as the parent when both share a ViewModelStoreOwner, so the
    // Share toast shows in the parent's ToastHost.
    val toastViewModel: ToastViewModel = viewModel()
    // CreateDocument asks the user where to save a file of MIME type application/zip. A null URI
    // (the picker was cancelled) does nothing; otherwise the view model writes the quote's photos
    // into that URI.
    val createDocumentLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("application/zip")
    ) { uri: Uri? ->
        uri?.let {
            viewModel.downloadPhotoToUri(context, quoteID, it)
        }
    }
    // Drives both the Download label and its click guard below.
    val downloadProgress by viewModel.downloadProgress.collectAsState()

    // Each entry is Triple(label, colour for border, icon and text, Pair(icon resource, click
    // handler)). List order sets the grid: Add Photo and Sort, then Download and Share, then
    // Select All and Delete.
    val actionButtons = listOf(
        Triple(
            first = "Add Photo",
            second = AppThemes.upload,
            third = Pair(R.drawable.fal_upload) {
                // Add Photo has no photo or selection condition; it only opens the upload dialog
                // composed in the parent.
                showUploadDialog.value = true
            }
        ),
        Triple(
            first = "Sort",
            second = sortButtonColor,
            third = Pair(R.drawable.fal_sort) {
                if (photos.isNotEmpty()) {
                    navController.navigate(RouteBuilder.quoteSortPhotos(quoteID.toString()))
                }
            }
        ),
        Triple(
            first = if (downloadProgress in 1..99) "$downloadProgress%" else "Download All",
            second = downloadButtonColor,
            third = Pair(R.drawable.fal_download) {
                // The file name is only a suggestion for the picker. The picker launches only when
                // downloadProgress is 0 and there are photos; at 45 the label reads "45%" and a
                // click does nothing.
                val fileName = "WO $quoteID Photos.zip"
                if (downloadProgress == 0 && photos.isNotEmpty()) {
                    createDocumentLauncher.launch(fileName)
                }
            }
        ),
        Triple(
            first = "Share",
            second = shareButtonColor,
            third = Pair(R.drawable.fal_share) {
                if (photos.isNotEmpty()) {
                    clipboardManager.setText(AnnotatedString(shareUrl))
                    toastViewModel.showToast("Link copied to clipboard", ToastType.Info)
                }
            }
        ),
        Triple(
            first = "Select All",
            second = selectAllColor,
            third = Pair(R.drawable.fal_check_double) {
                // Toggle example: with photos 1, 2 and 3 and only 2 checked, anySelected is true,
                // so all three become false; pressing again sets all three to true.
                if (photos.isNotEmpty()) {
                    // Toggle: clear all if any photo is selected, otherwise select all
                    val anySelected = photos.any { selectedPhotos[it.photoID] == true }
                    // Only ids in the current photos list are written; entries for other ids
                    // already in the map keep their values.
                    photos.forEach { photo -> selectedPhotos[photo.photoID] = !anySelected }
                }
            }
        ),
        Triple(
            first = "Delete",
            second = deleteColor,
            third = Pair(R.drawable.fal_trash) {
                // The button is enabled only when hasSelection is true, so this dialog opens with
                // at least one checked id.
                showConfirmDialog.value = true
            }
        )
    )

    Column(
        modifier = Modifier.fillMaxWidth(),               // stack rows
        horizontalAlignment = Alignment.Start
    ) {
        // Six buttons chunked by two give three rows.
        actionButtons.chunked(2).forEach { rowButtons ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Enabled state is chosen by label text. A percent label such as "45%" falls into
                // the else branch and does not contain "Download", so the button stays enabled and
                // the progress check in its click handler applies instead.
                rowButtons.forEach { (label, color, iconPair) ->
                    val enabled = when (label) {
                        "Delete" -> hasSelection
                        "Sort", "Share" -> photos.isNotEmpty()
                        "Select All" -> photos.isNotEmpty()
                        else -> if (label.contains("Download")) photos.isNotEmpty() else true
                    }
                    // Destructures the Pair into the icon resource and the click lambda.
                    val (iconRes, onClick) = iconPair

                    // The border, icon and text all use the per-button colour, so the disabled
                    // colour also shows the state visually, apart from the enabled flag.
                    OutlinedButton(
                        onClick = onClick,
                        modifier = Modifier
                            .weight(1f)
                            .height(40.dp),
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = MaterialTheme.colorScheme.secondary
                        ),
                        border = BorderStroke(width = 1.dp, color = color),
                        enabled = enabled
                    ) {
                        // Only the Download label can end with "%", and only while progress is
                        // between 1 and 99, so this branch is the download progress view.
                        if (label.endsWith("%")) {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(label, fontSize = 14.sp, color = color)
                                Spacer(modifier = Modifier.height(2.dp))
                                // The lambda reads downloadProgress when drawing; 45 becomes 0.45
                                // of the bar's width.
                                LinearProgressIndicator(
                                    progress = { (downloadProgress / 100f) },
                                    modifier = Modifier
                                        .fillMaxWidth(0.9f)
                                        .height(3.dp),
                                    color = color
                                )
                            }
                        } else {
                            // Normal buttons show the icon tinted with the button colour, and use
                            // the label as the content description.
                            Icon(
                                painter = painterResource(id = iconRes),
                                contentDescription = label,
                                modifier = Modifier.size(20.dp),
                                tint = color
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(label, color = color)
                        }
                    }
                }
                // Pads an odd last row so its single button keeps half the width; with the six
                // entries above, every row already has two buttons.
                if (rowButtons.size < 2) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
