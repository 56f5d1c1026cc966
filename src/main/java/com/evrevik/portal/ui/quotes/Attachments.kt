/*
 * Shows the attachment browser for one quote: a two-column grid of folders and files, with folder
 * navigation by a slash-joined subdirectory path, selection, downloads, uploads, folder creation,
 * renaming, access changes and deletes. QuoteAttachments loads the user's access level and the
 * quote status once per quoteID. It then swaps between a spinner and QuoteAttachmentsContent based
 * on the view model's loading flow. QuoteAttachmentsContent holds the selection map, the dialog
 * flags and the pending targets, and asks the view model for the listing whenever the quote, the
 * open folder or page-size readiness changes. Each dialog confirmation goes to a view model call
 * whose callback shows a toast and resets the related state, while QuoteAttachmentsActionButtons
 * drives the toolbar from the same selection map.
 */
package com.evrevik.portal.ui.quotes

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.R
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.models.DirectoryModel
import com.evrevik.portal.models.FileModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.ui.components.FileCard
import com.evrevik.portal.ui.components.FolderBackCard
import com.evrevik.portal.ui.components.FolderCard
import com.evrevik.portal.ui.components.CreateFolderDialog
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.NoResults
import com.evrevik.portal.ui.components.RenameDialog
import com.evrevik.portal.ui.components.SecurityDialog
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.UploadAttachmentsDialog
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getQuoteViewOptions
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.viewmodels.QuoteAttachmentsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Entry composable for the attachments screen: it fetches the header data (access level and quote
 * status) and chooses between the loading view and the content. It also owns the open-folder
 * state, so that state outlives the content leaving composition.
 */
@Composable
fun QuoteAttachments(
    navController: NavController,
    quoteID: Int,
    viewModel: QuoteAttachmentsViewModel,
    userViewModel: UserViewModel
) {
    // remember keeps a single service instance for as long as this composable stays in
    // composition, rather than building a new one on every recomposition.
    val quoteService = remember { RetrofitClient.createService(QuoteService::class.java) }
    // Starts empty and is filled by the UserViewModel callback; the value feeds the header's
    // option list and is passed to SecurityDialog as currentName.
    var accessLevel by remember { mutableStateOf("") }
    // Empty until the quote summary arrives; getQuoteViewOptions receives it together with
    // accessLevel to decide which header options appear.
    var quoteStatus by remember { mutableStateOf("") }
    // Drives the Crossfade below, so every change of the view model's loading flag swaps the
    // spinner and the content.
    val loading by viewModel.loading.collectAsState()
    // The open folder, kept here because the content below leaves composition while it loads.
    val subdirectory = remember { mutableStateOf("") }

    // Keyed on quoteID, so it runs once on entry and again only when the quote changes; leaving
    // composition cancels a request that is still in flight.
    LaunchedEffect(quoteID) {
        // An exception from either call is swallowed here, so the screen still renders, using
        // whatever values had been set before the failure.
        try {
            // The level arrives through a callback that writes into state, so the header options
            // recompose whenever that callback runs.
            userViewModel.getAccessLevel { level -> accessLevel = level }

            // An HTTP error response does not throw; it only fails isSuccessful, which leaves
            // quoteStatus unchanged.
            val quoteResponse = quoteService.getQuoteSummary(quoteID)
            if (quoteResponse.isSuccessful) {
                // A null body, or a null status, leaves the status as an empty string.
                quoteResponse.body()?.let { summary ->
                    quoteStatus = summary.status ?: ""
                }
            }
        } catch (e: Exception) {
            // Fallback to empty values if anything fails
        }
    }

    // While loading is true, QuoteAttachmentsContent is taken out of composition, so the state it
    // remembers (selections, open dialogs) starts fresh when it comes back, unless the load ends
    // within the fade.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            // Centred spinner and caption that fill the screen while the view model reports that
            // it is loading.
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
                        "Loading quote attachments...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // The subdirectory is passed as the MutableState object rather than its value, so
            // folder navigation inside the content writes back to the state held above the
            // Crossfade.
            QuoteAttachmentsContent(
                navController = navController,
                quoteID = quoteID,
                quoteStatus = quoteStatus,
                accessLevel = accessLevel,
                viewModel = viewModel,
                subdirectory = subdirectory
            )
        }
    }
}

/**
 * Holds all transient UI state for the browser: selections, dialog flags and the item each dialog
 * targets. It turns the listing into a unified list of entries and routes every user action to a
 * view model call. Most of the completion callbacks show a toast, and some also clear the
 * selection or reload the listing.
 */
@Composable
private fun QuoteAttachmentsContent(
    navController: NavController,
    quoteID: Int,
    quoteStatus: String,
    accessLevel: String,
    viewModel: QuoteAttachmentsViewModel,
    subdirectory: MutableState<String>
) {
    // viewModel() returns the ToastViewModel scoped to the nearest ViewModelStoreOwner; its toasts
    // are drawn by the ToastHost at the bottom of the main column.
    val toastViewModel: ToastViewModel = viewModel()
    // Nullable listing; a null value is treated below as no folders and no files.
    val fileBrowserData by viewModel.fileBrowser.collectAsState()
    // Check state keyed only by an entry's id, shared by folders and files; the back entry's id is
    // -1.
    val selectedAttachments = remember { mutableStateMapOf<Int, Boolean>() }
    // Starts on this screen's own option, so the header dropdown shows "Attachments" as selected.
    var selectedOption by remember { mutableStateOf("Attachments") }
    // currentPage and totalPages feed the PaginationBar, which appears only when there is more
    // than one page.
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val context = LocalContext.current
    // Kept as a MutableState object because the toolbar sets it directly to open the upload
    // dialog.
    val showUploadAttachment = remember { mutableStateOf(false) }
    // Passed to the toolbar as onDeleteAllToggle; its Delete button sets it to true, which shows
    // the bulk delete dialog.
    val checkDeleteAll = remember { mutableStateOf(false) }
    // derivedStateOf recomputes only when the map changes, and its readers recompose only when the
    // overall answer flips between true and false.
    val anySelected by remember {
        derivedStateOf { selectedAttachments.values.any { it } }
    }
    // Together with selectedData, this drives the single-item delete dialog, which is composed
    // only while selectedData is non-null.
    var checkDelete by remember { mutableStateOf(false) }
    // Holds the pending delete target as a type tag ("folder" or "file") and its model object.
    var selectedData by remember { mutableStateOf<Pair<String ,Any>?>(null) }
    val scrollState = rememberScrollState()
    // The listing is loaded only after the view model reports that the page size is known; until
    // then the effect below does nothing.
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()


    // Property delegation, so every read and write here goes through the hoisted state passed in
    // from QuoteAttachments.
    var currentSubdirectory by subdirectory

    // Both lists fall back to empty so the counts, colours and grid work before the first listing
    // arrives.
    val folders = fileBrowserData?.directories ?: emptyList()
    val files = fileBrowserData?.files ?: emptyList()

    // The Select All border greys out when the folder has no folders or files; the back entry is
    // not counted here.
    val selectColor = if (folders.isEmpty() && files.isEmpty())
        AppThemes.disabled else AppThemes.selectAll

    // The Delete border is coloured only while at least one entry is checked, matching that
    // button's enabled rule in the toolbar.
    val deleteColor =
        if (anySelected) AppThemes.delete else AppThemes.disabled

    // Relaunches whenever the quote, the open folder or readiness changes. For example, opening
    // "Plans" sets currentSubdirectory and triggers a load of "Plans", while the root is sent as
    // null.
    LaunchedEffect(quoteID, currentSubdirectory, pageSizeReady) {
        if (pageSizeReady) {
            viewModel.loadAttachments(
                quoteID.toString(),
                normalizeSubdirectory(currentSubdirectory)
            )
        }
    }

    // Name and folder of the file waiting for a save location; it is set before the picker opens
    // because the picker result carries only a Uri.
    var downloadedFileInfo by remember { mutableStateOf<Pair<String, String>?>(null) }

    // A download percentage; the progress bar below appears only while this value is above zero.
    val downloadedProgress by viewModel.downloadProgress.collectAsState()

    // State for the create-folder dialog; the name and the access value go back to "" and "All" on
    // dismiss or on success.
    var showCreateFolderDialog by remember { mutableStateOf(false) }
    var newFolderName by remember { mutableStateOf("") }
    var newFolderAccess by remember { mutableStateOf("All") }

    // The rename dialog is shown while both this flag is true and renameData is set; renameData is
    // the type tag and model being renamed.
    var showRenameFolderFileDialog by remember{ mutableStateOf(false) }
    var renameData by remember { mutableStateOf<Pair<String, Any>?>(null) }

    // The security dialog follows the same pattern as rename, with securityData naming the item
    // whose access is being changed.
    var showSecurityDialog by remember { mutableStateOf(false) }
    var securityData by remember { mutableStateOf<Pair<String, Any>?>(null) }

    // The access choice in the security dialog, seeded from the item's current security each time
    // the dialog is opened.
    var selectedAccess by remember { mutableStateOf("All") }


    // Opens the system save dialog; the string passed to launch becomes the suggested file name,
    // and the result is the chosen Uri, or null if the user cancels.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument(
            "application/octet-stream"
        )
    ) { uri: Uri? ->
        uri?.let {
            // A cancelled picker (null uri) does nothing. Otherwise the download uses the name and
            // folder stored when the download was clicked, not the folder that is open now.
            downloadedFileInfo?.let { info ->
                viewModel.downloadAttachment(
                    context = context,
                    quoteID = quoteID.toString(),
                    subdirectory = info.second,
                    fileName = info.first,
                    uri = it
                )
            }
        }
    }

    // Rebuilt only when the listing or the open folder changes. Each entry is a triple of type
    // tag, id and payload: inside "Plans" with one folder and two files it holds back, folder,
    // file and file, four entries in total.
    val unifiedAttachments = remember(fileBrowserData, currentSubdirectory) {
        buildList<Triple<String, Int, Any>> {
            // The back entry appears only below the root, where it uses the id -1 and the payload
            // "..".
            if (currentSubdirectory.isNotBlank()) {
                add(Triple("back", -1, ".."))
            }
            folders.forEach { add(Triple("folder", it.id, it)) }
            files.forEach { add(Triple("file", it.id, it)) }
        }
    }

    // Adds a false entry for each listed id that is not yet in the map. Existing checks keep their
    // values, and ids that are no longer listed stay in the map.
    LaunchedEffect(unifiedAttachments) {
        unifiedAttachments.forEach { (_, id, _) ->
            if (!selectedAttachments.containsKey(id)) {
                selectedAttachments[id] = false
            }
        }
    }
    // Main layout: header dropdown, an optional download bar, a scrolling body that takes the
    // remaining height, and the toast host.
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start
    ) {

        // Choosing an option navigates to that quote route, including this screen's own route for
        // "Attachments"; an option that is not matched gives null and does not navigate. The
        // option list follows accessLevel and quoteStatus, so it updates once those have loaded.
        HeaderDropdown(
            selectedOption = selectedOption,
            onOptionSelected = { opt ->
                selectedOption = opt
                val route = when (opt) {
                    "View" -> RouteBuilder.quoteView(quoteID.toString())
                    "Edit" -> RouteBuilder.quoteEdit(quoteID.toString())
                    "Notes" -> RouteBuilder.quoteNotes(quoteID.toString())
                    "Details" -> RouteBuilder.quoteDetails(quoteID.toString())
                    "Tech List" -> RouteBuilder.quoteTechList(quoteID.toString())
                    "Photos" -> RouteBuilder.quotePhotos(quoteID.toString())
                    "Scope of Work" -> RouteBuilder.quoteSow(quoteID.toString())
                    "Attachments" -> RouteBuilder.quoteAttachments(quoteID.toString())
                    else -> null
                }
                route?.let { navController.navigate(it) }
            },
            options = getQuoteViewOptions(accessLevel, quoteStatus),
            label = { it },
            modifier = Modifier.fillMaxWidth()
        )

        // Zero hides the bar, so a download that reports 0% shows no bar at all.
        if (downloadedProgress > 0) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(horizontalAlignment = Alignment.Start) {
                    Text(
                        text = "Downloading: $downloadedProgress%",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(bottom = 4.dp)
                    )
                    // The percentage is scaled to the 0..1 range the indicator expects; for
                    // example, 45 becomes 0.45.
                    LinearProgressIndicator(
                        progress = { downloadedProgress / 100f },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(6.dp),
                        color = AppThemes.download
                    )
                }
            }
        }

        // weight(1f) gives this scrolling column the height left after the header and the progress
        // bar, which keeps both of them fixed above the scrolling area.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp)
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.Start
        ) {
            //region StandardCard 1
            StandardCard(
                headerContent = {
                    Text(
                        "(${folders.size + files.size}) Attachments for Quote# $quoteID",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                },
                bodyContent = {
                    QuoteAttachmentsActionButtons(
                        actions = unifiedAttachments,
                        quoteID = quoteID,
                        subdirectory = currentSubdirectory,
                        checkedItems = selectedAttachments,
                        showUpload = showUploadAttachment,
                        isAnyChecked = anySelected,
                        colorSelectAll = selectColor,
                        colorDelete = deleteColor,
                        onNewFolder = {
                            showCreateFolderDialog = true
                        },
                        onDeleteAllToggle = checkDeleteAll,
                        viewModel = viewModel
                    )
                }
            )
            //endregion

            val breadcrumb = currentSubdirectory

            // Tapping a crumb replaces the open folder path, and that change relaunches the load
            // effect above.
            FolderBreadcrumb(
                quoteID = quoteID.toString(),
                path = breadcrumb,
                onNavigate = { currentSubdirectory = it }
            )

            // Grid of entries with 12dp gaps between rows and between cards.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                when {
                    // Inside a subfolder the back entry keeps the list non-empty, so this message
                    // can appear only at the root.
                    unifiedAttachments.isEmpty() -> {
                        NoResults("No files or folders found.")
                    }

                    else -> {
                        // Two entries per row: for example, five entries give rows of two, two and
                        // one.
                        val rows = unifiedAttachments.chunked(2)
                        rows.forEach { rowItems ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // The type tag chooses the card, and the cast that follows matches
                                // the tag because both were set together when the list was built.
                                rowItems.forEach { (type, _, item) ->
                                    when (type) {
                                        "folder" -> {
                                            // Safe to cast because only DirectoryModel objects
                                            // were added under the "folder" tag.
                                            val folder = item as DirectoryModel
                                            // Ticking the card's checkbox writes straight into the
                                            // shared map, while tapping the card opens the folder
                                            // by adding its name to the path.
                                            FolderCard(
                                                modifier = Modifier.weight(1f),
                                                id = folder.id,
                                                name = folder.name,
                                                access = folder.security,
                                                isChecked = selectedAttachments[folder.id] == true,
                                                onCheckToggle = { selectedAttachments[folder.id] = it },
                                                onClick = {
                                                    currentSubdirectory = if (currentSubdirectory.isBlank()) {
                                                        // At the root the path becomes just the folder name;
                                                        // otherwise the name is joined with "/", so "Plans"
                                                        // becomes "Plans/Site".
                                                        folder.name
                                                    } else {
                                                        "$currentSubdirectory/${folder.name}"
                                                    }
                                                },
                                                renameClick = {
                                                    renameData = Pair(type, folder)
                                                    showRenameFolderFileDialog = true
                                                },
                                                securityClick = {
                                                    securityData = Pair(type, folder)
                                                    selectedAccess = folder.security
                                                    showSecurityDialog = true
                                                },
                                                deleteClick = {
                                                    selectedData = Pair(type, folder)
                                                    checkDelete = true
                                                }
                                            )
                                        }
                                        "file" -> {
                                            // Safe to cast because only FileModel objects were
                                            // added under the "file" tag.
                                            val file = item as FileModel
                                            // The download click stores the file's name and the
                                            // current folder, then opens the save picker with the
                                            // file name as the suggested title.
                                            FileCard(
                                                modifier = Modifier.weight(1f),
                                                id = file.id,
                                                name = file.name,
                                                path = file.url,
                                                size = file.size,
                                                access = file.security,
                                                isChecked = selectedAttachments[file.id] == true,
                                                onCheckToggle = { selectedAttachments[file.id] = it },
                                                onDownloadClick = {
                                                    downloadedFileInfo = Pair(file.name, currentSubdirectory)
                                                    launcher.launch(file.name)
                                                },
                                                renameClick = {
                                                    renameData = Pair(type, file)
                                                    showRenameFolderFileDialog = true
                                                },
                                                securityClick = {
                                                    securityData = Pair(type, file)
                                                    selectedAccess = file.security
                                                    showSecurityDialog = true
                                                },
                                                deleteClick = {
                                                    selectedData = Pair(type, file)
                                                    checkDelete = true
                                                }
                                            )
                                        }
                                        "back" -> {
                                            // Goes up one level by dropping the last path segment:
                                            // "Plans/Site" becomes "Plans", and "Plans" becomes
                                            // "", which is the root.
                                            FolderBackCard(
                                                onClick = {
                                                    currentSubdirectory =
                                                        currentSubdirectory.split("/")
                                                            .dropLast(1)
                                                            .joinToString("/")
                                                },
                                                modifier = Modifier.weight(1f)
                                            )
                                        }
                                    }
                                }

                                // Fills the empty half of a row that has a single card, so that
                                // card keeps half the width instead of stretching across.
                                if (rowItems.size < 2) {
                                    Spacer(modifier = Modifier.weight(1f))
                                }
                            }
                        }
                    }
                }
            }

            // Changing page passes only the quote id and the page number to the view model.
            if (totalPages > 1) {
                PaginationBar(
                    currentPage = currentPage,
                    totalPages = totalPages,
                    onPageSelected = { page -> viewModel.setPage(quoteID.toString(), page) }
                )
            }
        }

        // Placed after the weighted column, so toasts sit below the scrolling area rather than
        // scrolling with it.
        ToastHost(toasts = toastViewModel.toasts, onDismiss = { toastViewModel.dismissToast(it) })
    }

    // The dialog is always composed, and showDialog decides whether it is visible; dismissing it
    // resets the name and the access value to their defaults.
    CreateFolderDialog(
        showDialog = showCreateFolderDialog,
        folderName = newFolderName,
        onFolderNameChange = { newFolderName = it },
        folderAccess = newFolderAccess,
        onAccessChange = { newFolderAccess = it },
        onDismiss = {
            showCreateFolderDialog = false
            newFolderName = ""
            newFolderAccess = "All"
        },
        onConfirm = {
            if (newFolderName.isNotBlank()) {
                // Creates the folder inside the open folder. On success the selection is cleared
                // and the dialog closes; on failure the dialog stays open with its values kept.
                viewModel.createFolder(
                    quoteID = quoteID.toString(),
                    folderName = newFolderName,
                    security = newFolderAccess,
                    subdirectory = currentSubdirectory
                ) { success, message ->
                    if (success) {
                        toastViewModel.showToast(message, ToastType.Success)
                        selectedAttachments.clear()
                        showCreateFolderDialog = false
                        newFolderName = ""
                        newFolderAccess = "All"
                    } else {
                        toastViewModel.showToast(message, ToastType.Error)
                    }
                }
            } else {
                // isNotBlank also rejects names made only of whitespace, so those reach this
                // warning as well.
                toastViewModel.showToast("Folder name cannot be empty!", ToastType.Warning)
            }
        }
    )


    // Each picked file is uploaded into the open folder; the dialog's parentID string is parsed
    // with toInt, so it must hold a decimal integer.
    UploadAttachmentsDialog(
        showDialog = showUploadAttachment.value,
        onDismiss = { showUploadAttachment.value = false },
        quoteID = quoteID.toString(),
        context = context,
        onUpload = { uri, security, parentID ->
            viewModel.uploadAttachment(
                context = context,
                uri = uri,
                quoteID = parentID.toInt(),
                security = security,
                subdirectory = currentSubdirectory
            )
        },
        onRefresh = {
            if (pageSizeReady) {
                // Refreshes the current folder once the upload dialog asks for it, but only after
                // the page size is ready.
                viewModel.reloadAttachments(
                    quoteID.toString(),
                    normalizeSubdirectory(currentSubdirectory)
                )
            }
        }
    )

    // A plain local variable rather than state: it is recomputed on every composition from
    // renameData.
    var folderNameState = ""

    // The rename dialog exists only while renameData is set; clearing renameData on dismiss or on
    // completion removes it from composition.
    renameData?.let { (type, data) ->
        when (type) {
            "folder" -> {
                // The current name comes from the model, whether it is a folder or a file.
                folderNameState = (data as DirectoryModel).name
            }
            "file" -> {
                folderNameState = (data as FileModel).name
            }
        }

        // Confirmation is dispatched on the stored type tag; both branches close the dialog and
        // drop the target after either outcome.
        RenameDialog(
            showDialog = showRenameFolderFileDialog,
            currentName = folderNameState,
            onConfirm = { newName ->
                when (type) {
                    "folder" -> {
                        // A folder rename sends the attachment id, the old and new names and the
                        // open folder.
                        viewModel.renameFolder(
                            attachmentID = (data as DirectoryModel).id,
                            quoteID = quoteID.toString(),
                            oldFolderName = data.name,
                            newFolderName = newName,
                            subdirectory = currentSubdirectory
                        ) { success, message ->
                            if (success) {
                                toastViewModel.showToast(message, ToastType.Success)
                                // A successful rename clears every check, not only the one for the
                                // renamed item.
                                selectedAttachments.clear()
                            } else {
                                toastViewModel.showToast(message, ToastType.Error)
                            }
                            // Runs after failure as well, so an error message never leaves the
                            // dialog open.
                            showRenameFolderFileDialog = false
                            renameData = null
                        }
                    }
                    "file" -> {
                        // A file rename takes the same arguments as a folder rename, using the
                        // file's id and name.
                        viewModel.renameFile(
                            attachmentID = (data as FileModel).id,
                            quoteID = quoteID.toString(),
                            oldFileName = data.name,
                            newFileName = newName,
                            subdirectory = currentSubdirectory
                        ) { success, message ->
                            if (success) {
                                toastViewModel.showToast(message, ToastType.Success)
                                selectedAttachments.clear()
                            } else {
                                toastViewModel.showToast(message, ToastType.Error)
                            }
                            showRenameFolderFileDialog = false
                            renameData = null
                        }
                    }
                }
            },
            onDismiss = {
                showRenameFolderFileDialog = false
                renameData = null
            }
        )
    }

    // currentName receives the user's access level, while selectedAccess holds the item's own
    // setting. An unknown type tag returns from onConfirm without making a call, which leaves the
    // dialog open.
    securityData?.let { (type, data) ->
        SecurityDialog(
            showDialog = showSecurityDialog,
            currentName = accessLevel,
            selectedAccess = selectedAccess,
            onRenameChange = { selectedAccess = it },
            onDismiss = {
                showSecurityDialog = false
                securityData = null
            },
            onConfirm = {
                val id = when (type) {
                    "folder" -> (data as DirectoryModel).id
                    "file" -> (data as FileModel).id
                    else -> return@SecurityDialog
                }

                viewModel.updateSecurity(
                    attachmentID = id,
                    security = selectedAccess,
                    quoteID = quoteID.toString(),
                    subdirectory = currentSubdirectory
                ) { success, message ->
                    if (success) {
                        // On either outcome the dialog closes and the target is dropped; neither
                        // branch clears the selection.
                        toastViewModel.showToast(message, ToastType.Success)
                    } else {
                        toastViewModel.showToast(message, ToastType.Error)
                    }
                    showSecurityDialog = false
                    securityData = null
                }
            }
        )
    }

    // Folder names and file ids come only from folder and file entries listed right now and marked
    // true. The list is reloaded explicitly after success, and only once page size is
    // ready.
    DeleteConfirmDialog(
        showDialog = checkDeleteAll.value,
        title = "Delete Selected Attachments",
        message = "Are you sure you want to delete the selected attachments? This action cannot be undone.",
        onDismiss = { checkDeleteAll.value = false },
        onConfirm = {
            val selectedFileIDs = getSelectedFileIDs(selectedAttachments).filter { id ->
                unifiedAttachments.any { it.first == "file" && it.second == id }
            }
            val selectedFolderNames = getSelectedFolderNames(unifiedAttachments, selectedAttachments)

            viewModel.deleteSelectedAttachments(
                quoteID.toString(),
                selectedFileIDs,
                selectedFolderNames,
                currentSubdirectory
            ) { success, message ->
                if (success) {
                    // Only a successful delete clears the selection, reloads the folder and closes
                    // the dialog.
                    toastViewModel.showToast(message, ToastType.Success)
                    selectedAttachments.clear()
                    // Force reload after deletion succeeds
                    if (pageSizeReady) {
                        viewModel.reloadAttachments(
                            quoteID.toString(),
                            normalizeSubdirectory(currentSubdirectory)
                        )
                    }
                    // Closing happens only in the success branch.
                    checkDeleteAll.value = false
                } else {
                    // After a failure the dialog stays open, so the user can confirm again or
                    // cancel.
                    toastViewModel.showToast(message, ToastType.Error)
                }
            }
        },
        confirmText = "Delete",
        dismissText = "Cancel",
        confirmingText = "Deleting..."
    )

    // Single-item delete; the title and the quoted name both come from the stored type tag and
    // model.
    selectedData?.let { (type, data) ->
        DeleteConfirmDialog(
            showDialog = checkDelete,
            title = "Delete ${if (type == "folder") "Folder" else "File"}",
            message = "Are you sure you want to delete \"${getDeleteTargetName(Pair(type, data))}\"? This action cannot be undone.",
            onDismiss = {
                checkDelete = false
                selectedData = null
            },
            onConfirm = {
                val fileName = if (type == "folder") (data as DirectoryModel).name else (data as FileModel).name

                val onDeleteComplete: (Boolean, String?) -> Unit = { success, message ->
                    if (success) {
                        // On success the current folder is reloaded when the page size is ready;
                        // the selection map is left unchanged.
                        toastViewModel.showToast(message, ToastType.Success)
                        if (pageSizeReady) {
                            viewModel.reloadAttachments(
                                quoteID.toString(),
                                normalizeSubdirectory(currentSubdirectory)
                            )
                        }
                    } else {
                        toastViewModel.showToast(message, ToastType.Error)
                    }
                    checkDelete = false
                    selectedData = null
                }

                if (type == "folder") {
                    // A folder is deleted by its name within the open folder.
                    viewModel.deleteFolder(
                        quoteID.toString(),
                        fileName,
                        currentSubdirectory,
                        onDeleteComplete
                    )
                } else if (type == "file") {
                    // A file is deleted by its id, with its name and the open folder also passed
                    // along.
                    viewModel.deleteFile(
                        (data as FileModel).id,
                        quoteID.toString(),
                        fileName,
                        currentSubdirectory,
                        onDeleteComplete
                    )
                }
            },
            confirmText = "Delete",
            dismissText = "Cancel",
            confirmingText = "Deleting..."
        )
    }
}

/**
 * Toolbar of five buttons laid out two per row: Refresh and New Folder, then Upload File and
 * Select All, then Delete next to an empty half. It reads and writes the caller's selection map
 * and dialog flags directly.
 */
@Composable
internal fun QuoteAttachmentsActionButtons(
    actions: List<Triple<String, Int, Any>>,
    quoteID: Int,
    subdirectory: String,
    checkedItems: MutableMap<Int, Boolean>,
    showUpload: MutableState<Boolean>,
    isAnyChecked: Boolean,
    colorSelectAll: Color,
    colorDelete: Color,
    onNewFolder: () -> Unit,
    onDeleteAllToggle: MutableState<Boolean>,
    viewModel: QuoteAttachmentsViewModel
) {
    // Kept as a State object and handed to each button's content.
    val downloadProgress = viewModel.downloadProgress.collectAsState()
    // Worked out from the map on each composition; it decides the Select All label and which way
    // that button toggles.
    val isAnySelected = checkedItems.values.any { it }


    // Each entry holds a label, a border colour, and a drawable id paired with its click action.
    val actionMap: List<Triple<String, Color, Pair<Int, () -> Unit>>> = listOf(
        Triple(
            "Refresh",
            AppThemes.refresh,
            Pair(R.drawable.fal_rotate_right, {
                // Refresh reloads the open folder without checking pageSizeReady.
                viewModel.reloadAttachments(
                    quoteID.toString(),
                    normalizeSubdirectory(subdirectory)
                )
            })
        ),
        Triple(
            "New Folder",
            AppThemes.upload,
            Pair(R.drawable.fal_folder_plus, onNewFolder)
        ),

        Triple(
            "Upload File",
            AppThemes.uploadFile,
            Pair(R.drawable.fal_upload, { showUpload.value = true })
        ),
        Triple(
            if (isAnySelected) "Deselect All" else "Select All",
            colorSelectAll,
            Pair(R.drawable.fal_check_double, {
                // With nothing listed, the button does nothing.
                if (actions.isNotEmpty()) {
                    // If any entry is checked, every entry is set to false; otherwise every entry
                    // is set to true. For example, three entries with one checked end up with all
                    // three unchecked.
                    val newState = !isAnySelected
                    // Clearing first removes ids that are no longer listed; afterwards the map
                    // holds exactly the current entries, including the back entry's -1.
                    checkedItems.clear()
                    actions.forEach { checkedItems[it.second] = newState }
                }
            })
        ),
        Triple(
            "Delete",
            colorDelete,
            Pair(R.drawable.fal_trash, { onDeleteAllToggle.value = true })
        )
    )

    // Five actions split into rows of two, two and one.
    val rows = actionMap.chunked(2)

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        rows.forEach { rowItems ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Select All is enabled while the map has any key, whatever the values, and Delete
                // only while the caller reports a checked entry; all other buttons are always
                // enabled.
                rowItems.forEach { (label, color, action) ->
                    val enabled = when (label) {
                        "Select All", "Deselect All" -> checkedItems.isNotEmpty()
                        "Delete" -> isAnyChecked
                        else -> true
                    }

                    // Each button takes half of its row and a 40dp height, with a border in the
                    // action's colour.
                    OutlinedButton(
                        onClick = action.second,
                        modifier = Modifier
                            .weight(1f)
                            .height(40.dp),
                        enabled = enabled,
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = MaterialTheme.colorScheme.secondary,
                        ),
                        border = BorderStroke(1.dp, color),
                    ) {
                        // The call returns a lambda that takes the button's RowScope; passing this
                        // draws the content inside the button's row.
                        QuoteAttachmentsButtonContent(
                            text = label,
                            iconAndAction = action,
                            color = color,
                            downloadProgress = downloadProgress
                        )(this)
                    }
                }

                // Keeps the lone Delete button at half width.
                if (rowItems.size < 2) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}


/**
 * Returns every id marked true, including folder ids and the back entry's -1; for example, {5:
 * true, 7: false, -1: true} gives [5, -1]. The bulk delete keeps only ids that belong to listed
 * files.
 */
private fun getSelectedFileIDs(selectedAttachments: Map<Int, Boolean>): List<Int> =
    selectedAttachments.filter { it.value == true }.keys.toList()

/**
 * Names of the listed folders whose ids are checked, in display order; checked ids that are not
 * listed are ignored.
 */
private fun getSelectedFolderNames(
    unifiedAttachments: List<Triple<String, Int, Any>>,
    selectedAttachments: Map<Int, Boolean>
): List<String> {
    return unifiedAttachments.filter { (type, id, _) ->
        type == "folder" && selectedAttachments[id] == true
    }.map { (_, _, item) ->
        (item as DirectoryModel).name
    }
}


/**
 * Gives the name shown in the single-delete message, or "Item" for a tag other than folder or
 * file.
 */
private fun getDeleteTargetName(target: Pair<String, Any>): String {
    val (type, item) = target
    return when (type) {
        "folder" -> (item as DirectoryModel).name
        "file" -> (item as FileModel).name
        else -> "Item"
    }
}

/**
 * Path bar showing a backslash, the quote id, and then each folder segment behind its own
 * backslash; tapping a crumb navigates to that level.
 */
@Composable
private fun FolderBreadcrumb(
    quoteID: String,
    path: String,
    onNavigate: (String) -> Unit
) {
    // Blank segments are dropped: "" gives no crumbs, and "Plans//Site" gives Plans and Site.
    val directories = path.split("/").filter { it.isNotBlank() }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 8.dp)
            .background(Color.White, RoundedCornerShape(6.dp))
            .border(1.dp, AppThemes.placeholder, RoundedCornerShape(6.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The quote id crumb leads back to the root.
            Text(
                text = "\\$quoteID",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 14.sp,
                modifier = Modifier.clickable { onNavigate("") }
            )

            // Each segment is preceded by a grey separator.
            directories.forEachIndexed { index, name ->
                Text(
                    text = "\\",
                    color = Color.Gray,
                    fontSize = 14.sp
                )

                Text(
                    text = name,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    modifier = Modifier.clickable {
                        // Rebuilds the path up to the tapped segment: index 1 of [Plans, Site,
                        // Old] gives "Plans/Site".
                        val targetPath = directories.take(index + 1).joinToString("/")
                        onNavigate(targetPath)
                    }
                )
            }
        }
    }
}

/**
 * Maps the root, and any path made only of whitespace, to null for loads and reloads; the other
 * view model calls here receive the raw string.
 */
private fun normalizeSubdirectory(subdirectory: String): String? =
    if (subdirectory.isBlank()) null else subdirectory
