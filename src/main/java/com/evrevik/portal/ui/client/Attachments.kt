/*
 * Shows and manages a client's attachment tree. ClientAttachments fetches the access level and
 * client, then crossfades between a spinner and ClientAttachmentsContent while the view model is
 * loading. The content loads the current folder whenever the folder path changes or the page size
 * becomes ready, merges folders and files into one tagged list, and draws them as cards two to a
 * row, with pagination. The folder path is a MutableState owned by the outer composable and passed
 * down; selection, dialogs and pending items live in the content. Card actions store a pending
 * item, which makes the matching dialog appear, and every view model callback reports through one
 * toast handler. ClientAttachmentsActionButtons draws the toolbar from a list of label, colour,
 * icon and action.
 */
package com.evrevik.portal.ui.client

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.R
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.DirectoryModel
import com.evrevik.portal.models.FileModel
import com.evrevik.portal.ui.components.CreateFolderDialog
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.FileCard
import com.evrevik.portal.ui.components.FolderBackCard
import com.evrevik.portal.ui.components.FolderCard
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.NoResults
import com.evrevik.portal.ui.components.RenameDialog
import com.evrevik.portal.ui.components.SecurityDialog
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.UploadAttachmentsDialog
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.ui.workorders.FolderBreadcrumb
import com.evrevik.portal.ui.workorders.normalizeSubdirectory
import com.evrevik.portal.viewmodels.ClientAttachmentsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * A client's attachments: folders and files of the current folder, two to a row, with the action
 * buttons (refresh, new folder, upload, select all, delete selected), a breadcrumb back up the
 * folder path, and rename, security, download and delete on each card. With a navController, a menu
 * above leads to the client's other pages.
 */
@Composable
fun ClientAttachments(
    navController: NavController?,
    clientID: String,
    viewModel: ClientAttachmentsViewModel,
    clientsViewModel: ClientsViewModel,
    userViewModel: UserViewModel
) {
    // Empty until getAccessLevel calls back; the header options and the security dialog are built
    // from it.
    var accessLevel by remember { mutableStateOf("") }
    val isLoading by viewModel.loading.collectAsState()

    // Reruns when clientID changes, fetching both the access level and the client for the header
    // and title.
    LaunchedEffect(clientID) {
        userViewModel.getAccessLevel { accessLevel = it }
        clientsViewModel.getClient(clientID)
    }

    // While loading, the content leaves composition, so the current folder is kept here.
    val currentSubDirectory = remember { mutableStateOf("") }

    // Everything remembered inside ClientAttachmentsContent, including selections, open dialogs
    // and pending items, is lost each time loading becomes true, because that composable leaves
    // composition.
    Crossfade(targetState = isLoading) { loading ->
        if (loading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 3.dp
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("Loading client attachments...", color = Color.Gray, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                }
            }
        } else {
            // The MutableState itself is passed, not its value, so the content can change folders
            // and the change outlives the loading phase.
            ClientAttachmentsContent(navController, clientID, accessLevel, currentSubDirectory, viewModel, clientsViewModel)
        }
    }
}

@Composable
private fun ClientAttachmentsContent(
    navController: NavController?,
    clientID: String,
    accessLevel: String,
    currentSubDirectory: MutableState<String>,
    viewModel: ClientAttachmentsViewModel,
    clientsViewModel: ClientsViewModel
) {
    val toastVM: ToastViewModel = viewModel()
    val context = LocalContext.current
    val client by clientsViewModel.client.collectAsState()
    // Null until the first listing arrives; it is treated as an empty folder below.
    val fileBrowser by viewModel.fileBrowser.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    // Loading waits for this flag, so no request is made before the view model reports that its
    // page size is known.
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // One map for folders and files, keyed by the id in each triple; the back entry uses -1.
    // Entries are added as items appear and are not removed when the folder changes.
    val selectedAttachments = remember { mutableStateMapOf<Int, Boolean>() }
    // derivedStateOf recomputes only when the map changes, and is true while any entry is true.
    val isAttachmentSelected = remember { derivedStateOf { selectedAttachments.values.any { it } } }
    var selectedView by remember { mutableStateOf("Attachments") }

    val showUploadDialog = remember { mutableStateOf(false) }
    val showDeleteSelected = remember { mutableStateOf(false) }
    val showCreateFolder = remember { mutableStateOf(false) }
    val folderName = remember { mutableStateOf("") }
    val folderSecurity = remember { mutableStateOf("All") }
    // Each pending pair is the type tag ("folder" or "file") and the model itself; a non-null
    // value makes the matching dialog appear.
    val itemToRename = remember { mutableStateOf<Pair<String, Any>?>(null) }
    val itemToSecure = remember { mutableStateOf<Pair<String, Any>?>(null) }
    val securityLevel = remember { mutableStateOf("All") }
    val itemToDelete = remember { mutableStateOf<Pair<String, Any>?>(null) }
    // Holds the file name first and the folder path at tap time second, because the launcher
    // callback runs later and needs both.
    val itemToDownload = remember { mutableStateOf<Pair<String, String>?>(null) }

    // Reloads when the client, the folder path, or page-size readiness changes. Loading passes the
    // path through normalizeSubdirectory, while the create, rename, security and delete calls
    // below pass the raw path.
    LaunchedEffect(clientID, currentSubDirectory.value, pageSizeReady) {
        if (pageSizeReady) viewModel.loadAttachments(clientID, normalizeSubdirectory(currentSubDirectory.value))
    }

    val folders = fileBrowser?.directories ?: emptyList()
    val files = fileBrowser?.files ?: emptyList()
    // Greys out Select All when the folder is empty, and Delete while nothing is selected.
    val selectAllColor = if (folders.isEmpty() && files.isEmpty()) AppThemes.disabled else AppThemes.selectAll
    val deleteColor = if (isAttachmentSelected.value) AppThemes.delete else AppThemes.disabled

    // Folders and files in one list, tagged; below the root a "back" entry leads up one level.
    val allAttachments = remember(fileBrowser, currentSubDirectory.value) {
        buildList {
            if (currentSubDirectory.value.isNotBlank()) add(Triple("back", -1, ".."))
            folders.forEach { add(Triple("folder", it.id, it)) }
            files.forEach { add(Triple("file", it.id, it)) }
        }
    }
    // Adds a false entry only for ids not yet in the map, so existing choices survive a reload.
    LaunchedEffect(allAttachments) {
        allAttachments.forEach { if (!selectedAttachments.containsKey(it.second)) selectedAttachments[it.second] = false }
    }

    // CreateDocument lets the user pick a save location, with the launch argument as the suggested
    // file name. The uri is null when the user cancels, in which case nothing is downloaded.
    val downloadLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
        val download = itemToDownload.value
        if (uri != null && download != null) {
            // The argument order is folder path, then file name, then the chosen uri.
            viewModel.downloadAttachment(context, clientID, download.second, download.first, uri)
        }
    }

    // Every change reports through one callback: a toast, and the selection is cleared on success.
    val onResult = { isSuccess: Boolean, message: String? ->
        if (isSuccess) {
            toastVM.showToast(message, ToastType.Success)
            selectedAttachments.clear()
        } else {
            toastVM.showToast(message, ToastType.Error)
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // The menu appears only when a navController is given; choosing an option records it and
        // hands navigation to navigateToClientPage.
        if (navController != null) HeaderDropdown(
            options = getClientViewOptions(accessLevel, client?.type ?: ""),
            selectedOption = selectedView,
            getDisplayText = { it },
            onOptionSelected = { option ->
                selectedView = option
                navigateToClientPage(navController, option, clientID)
            },
            modifier = Modifier.fillMaxWidth()
        )

        // weight(1f) gives the scrolling area all the height left after the header, which keeps
        // the ToastHost below it visible.
        Column(modifier = Modifier.weight(1f).padding(horizontal = 8.dp).verticalScroll(rememberScrollState())) {
            StandardCard(
                title = {
                    val name = client?.let { PublicFunctions.displayClientName(it.companyName, it.firstName, it.lastName) } ?: ""
                    Text("(${folders.size + files.size}) Attachments for $name", fontSize = 16.sp, fontWeight = FontWeight.Medium)
                },
                content = {
                    with(
                        ClientAttachmentsContentActions(
                            allAttachments, clientID, currentSubDirectory, selectedAttachments, showUploadDialog,
                            selectAllColor, deleteColor, showDeleteSelected, viewModel, isAttachmentSelected, showCreateFolder
                        )
                    ) { Content() }
                }
            )

            // The breadcrumb reports a new path, which triggers the load effect above.
            FolderBreadcrumb(clientID, currentSubDirectory.value) { currentSubDirectory.value = it }

            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Below the root the back entry is always present, so this message appears only at
                // the root.
                if (allAttachments.isEmpty()) {
                    NoResults("No files or folders found.")
                } else {
                    // Five entries give rows of 2, 2 and 1; the last row is padded by the spacer
                    // below.
                    allAttachments.chunked(2).forEach { row ->
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            row.forEach { attachment ->
                                when (attachment.first) {
                                    "back" -> FolderBackCard({
                                        // Drops the last path segment: "a/b" becomes "a", and "a"
                                        // becomes "", the root.
                                        currentSubDirectory.value = currentSubDirectory.value.split("/").dropLast(1).joinToString("/")
                                    }, Modifier.weight(1f))

                                    "folder" -> {
                                        // The cast relies on the tag set in allAttachments;
                                        // "folder" entries always carry a DirectoryModel.
                                        val folder = attachment.third as DirectoryModel
                                        FolderCard(
                                            modifier = Modifier.weight(1f), id = folder.id, name = folder.name, security = folder.security,
                                            selected = selectedAttachments[folder.id] == true,
                                            onSelect = { selectedAttachments[folder.id] = it },
                                            onOpen = {
                                                currentSubDirectory.value =
                                                    if (currentSubDirectory.value.isBlank()) folder.name else "${currentSubDirectory.value}/${folder.name}"
                                            },
                                            onRename = { itemToRename.value = "folder" to folder },
                                            onSecurity = { itemToSecure.value = "folder" to folder; securityLevel.value = folder.security },
                                            onDelete = { itemToDelete.value = "folder" to folder }
                                        )
                                    }

                                    "file" -> {
                                        val file = attachment.third as FileModel
                                        FileCard(
                                            modifier = Modifier.weight(1f), id = file.id, name = file.name, url = file.url, size = file.size,
                                            security = file.security,
                                            selected = selectedAttachments[file.id] == true,
                                            onSelect = { selectedAttachments[file.id] = it },
                                            onDownload = {
                                                itemToDownload.value = file.name to currentSubDirectory.value
                                                downloadLauncher.launch(file.name)
                                            },
                                            onRename = { itemToRename.value = "file" to file },
                                            onSecurity = { itemToSecure.value = "file" to file; securityLevel.value = file.security },
                                            onDelete = { itemToDelete.value = "file" to file }
                                        )
                                    }
                                }
                            }
                            // Fills the empty half of an odd row so a lone card keeps half the
                            // width.
                            if (row.size < 2) Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }

            // The pager appears only with more than one page; a page change reloads through
            // setPage with the normalized path.
            if (totalPages > 1) {
                PaginationBar(currentPage, totalPages, { page -> viewModel.setPage(clientID, page, normalizeSubdirectory(currentSubDirectory.value)) })
            }
        }
        ToastHost(toasts = toastVM.toasts, onDismiss = { toastVM.dismissToast(it) })
    }

    // Always composed; the first argument decides whether it shows. Dismissing clears the name but
    // keeps the chosen security.
    CreateFolderDialog(
        showCreateFolder.value, folderName.value, { folderName.value = it }, folderSecurity.value, { folderSecurity.value = it },
        onDismiss = {
            showCreateFolder.value = false
            folderName.value = ""
        },
        onCreate = {
            if (folderName.value.isNotBlank()) {
                // The dialog closes and its fields reset only when the view model reports success;
                // on failure it stays open with the typed name.
                viewModel.createFolder(clientID, folderName.value, folderSecurity.value, currentSubDirectory.value) { ok, message ->
                    onResult(ok, message)
                    if (ok) {
                        showCreateFolder.value = false
                        folderName.value = ""
                        folderSecurity.value = "All"
                    }
                }
            } else {
                // A blank name, including one of only spaces, shows a warning, makes no request,
                // and leaves the dialog open.
                toastVM.showToast("Folder name cannot be empty!", ToastType.Warning)
            }
        }
    )

    // clientID is passed as employeeId. Each picked file goes through uploadAttachment with the
    // current raw path, and onUpload reloads the listing with the normalized path.
    UploadAttachmentsDialog(
        show = showUploadDialog.value,
        onDismiss = { showUploadDialog.value = false },
        employeeId = clientID,
        context = context,
        uploadAttachment = { uri, security, id -> viewModel.uploadAttachment(context, uri, id, security, currentSubDirectory.value) },
        onUpload = { viewModel.reloadAttachments(clientID, normalizeSubdirectory(currentSubDirectory.value)) }
    )

    // The dialog exists only while an item is pending; the pair is destructured into its tag and
    // model.
    itemToRename.value?.let { (type, item) ->
        val oldName = if (type == "folder") (item as DirectoryModel).name else (item as FileModel).name
        RenameDialog(
            show = true,
            oldName = oldName,
            onRename = { newName ->
                val done = { ok: Boolean, message: String? -> onResult(ok, message); itemToRename.value = null }
                if (item is DirectoryModel) {
                    // Both the old name and the raw folder path are sent along with the new name.
                    viewModel.renameFolder(item.id, clientID, item.name, newName, currentSubDirectory.value, done)
                } else if (item is FileModel) {
                    viewModel.renameFile(item.id, clientID, item.name, newName, currentSubDirectory.value, done)
                }
            },
            onCancel = { itemToRename.value = null }
        )
    }

    // securityLevel was set to the item's current level when its security action was tapped, so
    // the dialog opens on that value; the tag is not used.
    itemToSecure.value?.let { (_, item) ->
        SecurityDialog(
            true, accessLevel, securityLevel.value,
            onSecurityChange = { securityLevel.value = it },
            onCancel = { itemToSecure.value = null },
            onUpdate = {
                val id = if (item is DirectoryModel) item.id else (item as FileModel).id
                viewModel.updateSecurity(id, securityLevel.value, clientID, currentSubDirectory.value) { ok, message ->
                    onResult(ok, message)
                    // Cleared after success and failure alike, closing the dialog.
                    itemToSecure.value = null
                }
            }
        )
    }

    // Files are deleted by id and folders by name. Only entries in the current listing count, so
    // selections left from other folders, and a selected back entry, are not sent.
    DeleteConfirmDialog(
        showDeleteSelected.value, "Delete Selected Attachments",
        "Are you sure you want to delete the selected attachments? This action cannot be undone.",
        onDismiss = { showDeleteSelected.value = false },
        onDelete = {
            val fileIDs = allAttachments.filter { it.first == "file" && selectedAttachments[it.second] == true }.map { it.second }
            val folderNames = allAttachments.filter { it.first == "folder" && selectedAttachments[it.second] == true }
                .map { (it.third as DirectoryModel).name }
            viewModel.deleteSelectedAttachments(clientID, fileIDs, folderNames, currentSubDirectory.value) { ok, message ->
                onResult(ok, message)
                // The dialog closes after the view model reports, whatever the outcome.
                showDeleteSelected.value = false
            }
        },
        confirmText = "Delete",
        dismissText = "Cancel",
        loadingText = "Deleting..."
    )

    // The title comes from the tag and the name from the model's type; the dialog stays while the
    // item is pending.
    itemToDelete.value?.let { (type, item) ->
        val name = if (item is DirectoryModel) item.name else (item as FileModel).name
        DeleteConfirmDialog(
            true, "Delete ${if (type == "folder") "Folder" else "File"}",
            "Are you sure you want to delete \"$name\"? This action cannot be undone.",
            onDismiss = { itemToDelete.value = null },
            onDelete = {
                val done = { ok: Boolean, message: String? -> onResult(ok, message); itemToDelete.value = null }
                if (item is DirectoryModel) {
                    // A folder is addressed by name and path, a file by id together with its name
                    // and path.
                    viewModel.deleteFolder(clientID, item.name, currentSubDirectory.value, done)
                } else if (item is FileModel) {
                    viewModel.deleteFile(item.id, clientID, item.name, currentSubDirectory.value, done)
                }
            },
            confirmText = "Delete",
            dismissText = "Cancel",
            loadingText = "Deleting..."
        )
    }
}

/**
 * The attachments card's buttons, two to a row. Select All turns to Deselect All once anything is
 * selected; Delete is enabled only while something is.
 */
@Composable
internal fun ClientAttachmentsActionButtons(
    allAttachments: List<Triple<String, Int, Any>>, clientID: String, currentSubdirectory: String,
    selectedAttachments: MutableMap<Int, Boolean>, showUploadDialog: MutableState<Boolean>, hasSelectedAttachments: Boolean,
    selectAllButtonColor: Color, deleteButtonColor: Color, prepareCreateFolder: () -> Unit,
    showDeleteDialog: MutableState<Boolean>, viewModel: ClientAttachmentsViewModel
) {
    // Passed as a State to the button content, so only readers of its value recompose on progress
    // updates.
    val downloadProgress = viewModel.downloadProgress.collectAsState()
    // Recomputed from the map on each composition; it sets the Select All label and toggle, while
    // Delete's enablement comes from hasSelectedAttachments.
    val anySelected = selectedAttachments.values.any { it }
    // Each entry is a label, a border colour, and a pair of drawable resource and click action;
    // the list order is the on-screen order.
    val buttons: List<Triple<String, Color, Pair<Int, () -> Unit>>> = listOf(
        Triple("Refresh", AppThemes.refresh, R.drawable.fal_rotate_right to {
            viewModel.reloadAttachments(clientID, normalizeSubdirectory(currentSubdirectory))
        }),
        Triple("New Folder", AppThemes.upload, R.drawable.fal_folder_plus to prepareCreateFolder),
        Triple("Upload File", AppThemes.uploadFile, R.drawable.fal_upload to { showUploadDialog.value = true }),
        Triple(if (anySelected) "Deselect All" else "Select All", selectAllButtonColor, R.drawable.fal_check_double to {
            // Toggles every entry: with 3 items and none selected all three become true and the
            // label reads "Deselect All"; with any selected all become false. Clearing first also
            // drops entries from other folders.
            val target = !anySelected
            selectedAttachments.clear()
            allAttachments.forEach { selectedAttachments[it.second] = target }
        }),
        Triple("Delete", deleteButtonColor, R.drawable.fal_trash to { showDeleteDialog.value = true })
    )
    Column(modifier = Modifier.fillMaxWidth()) {
        // Five buttons give rows of 2, 2 and 1, and the last row is padded by the spacer below.
        buttons.chunked(2).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Enablement is chosen by matching the label text, so renaming a label also
                // changes when that button is enabled.
                row.forEach { (label, color, iconAndAction) ->
                    val enabled = when (label) {
                        "Select All", "Deselect All" -> allAttachments.isNotEmpty()
                        "Delete" -> hasSelectedAttachments
                        else -> true
                    }
                    // Every button shares one content colour; only the border takes the button's
                    // own colour.
                    OutlinedButton(
                        onClick = iconAndAction.second,
                        modifier = Modifier.weight(1f).height(40.dp),
                        enabled = enabled,
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.secondary),
                        border = BorderStroke(1.dp, color)
                    ) {
                        with(ClientAttachmentsActionButtonContent(label, iconAndAction, color, downloadProgress)) { Content() }
                    }
                }
                // Keeps a lone last button at half width, matching the attachment card rows.
                if (row.size < 2) Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
