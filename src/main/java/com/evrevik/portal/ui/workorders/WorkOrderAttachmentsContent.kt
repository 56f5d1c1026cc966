/*
 * Shows a work order's attachment browser: a header for switching between work-order views, a
 * download progress bar, a card with bulk actions, a folder breadcrumb, a two-column grid of
 * folder and file cards, pagination, toasts and several dialogs. Data arrives from the view
 * model's flows (fileBrowser, page numbers, page-size readiness, download progress). User actions
 * either change local state or call the view model, directly or through helper functions. Changing
 * the caller-held subdirectory path restarts the load effect, so folder navigation, the breadcrumb
 * and the back card all work by writing that one value.
 */
package com.evrevik.portal.ui.workorders

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.models.DirectoryModel
import com.evrevik.portal.models.FileModel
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
import com.evrevik.portal.ui.shared.getWorkOrderViewOptions
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderAttachmentsViewModel

/**
 * Work-order attachments screen: view-option header, download progress, the file and folder
 * grid with folder navigation, pagination, toasts and the create, upload, rename, security and
 * delete dialogs.
 */
@Composable
internal fun WorkOrderAttachmentsContent(
    controller: NavController,
    woId: Int,
    woStatus: String,
    woType: String,
    accessLevel: String,
    model: WorkOrderAttachmentsViewModel,
    // Current folder path inside the work order's attachments. It is held by the caller, as this
    // content leaves composition while a folder loads.
    subdirectory: MutableState<String>
) {
    // The toast view model comes from viewModel(), so it is scoped to the current
    // ViewModelStoreOwner; the dialog helpers and the ToastHost below share this same instance.
    val toastModel: ToastViewModel = viewModel()
    // Holds file/folder data
    val fileBrowser by model.fileBrowser.collectAsState()

    // Selection is keyed by item id only, so folders and files share one key space. The back entry
    // uses -1 and is excluded from Select All. Entries are added by the effect on items and are
    // never removed here.
    val selectedItems = remember { mutableStateMapOf<Int, Boolean>() }
    // derivedStateOf recomputes only when the map's values change, so hasSelection is true as soon
    // as any stored flag is true, including flags for ids that are not in the current list.
    val hasSelection by remember { derivedStateOf {selectedItems.values.any { it } } }

    // Dropdown menu state
    val selectedOption = remember { mutableStateOf("Attachments") }

    // Pagination state
    val currentPage by model.currentPage.collectAsState()
    // Page numbers come from the view model, so the page persists in the model rather than in this
    // composable.
    val totalPages by model.totalPages.collectAsState()
    val context = LocalContext.current

    // UI state
    val showCreateFolderDialog = remember { mutableStateOf(false) }
    val showUploadDialog = remember { mutableStateOf(false) }
    val showDeleteSelectedDialog = remember { mutableStateOf(false) }
    val newFolderName = remember { mutableStateOf("") }
    val newFolderSecurity = remember { mutableStateOf("All") }
    val showRenameDialog = remember { mutableStateOf(false) }
    // Each dialog target is a pair of a type tag ("file" or "folder") and the model object it
    // refers to. Each dialog block below is composed only while its target is non-null.
    val renameTarget = remember { mutableStateOf<Pair<String, Any?>?>(null) }

    val showSecurityDialog = remember { mutableStateOf(false) }
    val securityTarget = remember { mutableStateOf<Pair<String, Any?>?>(null) }
    // Level shown and edited in the security dialog; it starts at "All".
    val securityLevel = remember { mutableStateOf("All") }

    val showDeleteDialog = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<Pair<String, Any?>?>(null) }

    val scrollState = rememberScrollState()

    // Kept as a State object rather than a delegated value, so it can be passed to the reload and
    // delete helpers, which read it later.
    val isPageSizeReady = model.pageSizeReady.collectAsState()


    // Fall back to empty lists while the browser is not loaded
    val directories = fileBrowser?.directories ?: emptyList()
    val files = fileBrowser?.files ?: emptyList()

    // Toolbar colours are dimmed when there is nothing to select or delete
    val selectAllColor = if (directories.isEmpty() && files.isEmpty()) AppThemes.disabled else AppThemes.selectAll
    // Delete is dimmed and disabled together through hasSelection, so the colour and the enabled
    // flag always agree.
    val deleteColor = if (hasSelection) AppThemes.delete else AppThemes.disabled

    // A value of 0 hides the progress block; any positive value shows it as a percentage.
    val downloadProgress by model.downloadProgress.collectAsState()
    // Item waiting for the user to pick a download destination
    val pendingDownloadTarget = remember { mutableStateOf<Pair<String, String>?>(null) }

    // The effect is keyed on the work order, the path and readiness, so it reruns on each folder
    // change. It loads nothing until the page size is ready, and then runs again when readiness
    // flips to true.
    LaunchedEffect(woId, subdirectory.value, isPageSizeReady.value) {
        // Without this guard, a load could start before the page size is known.
        if (isPageSizeReady.value) {
        model.loadAttachments(
            woId.toString(),
            normalizeSubdirectory( subdirectory.value),
        )
        }
    }

    // The system "create document" picker asks where to save a download. The callback gets null
    // when the user cancels, and the download is then silently skipped.
    val downloadCreateLauncher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.CreateDocument("application/octet-stream")
        ) { uri: Uri? ->
            if (uri == null) return@rememberLauncherForActivityResult

            // The item must already be stored in pendingDownloadTarget when the picker returns.
            // The pair's second value is passed before its first to downloadAttachment.
            val target = pendingDownloadTarget.value ?: return@rememberLauncherForActivityResult

            model.downloadAttachment(
                context,
                woId.toString(),
                target.second,
                target.first,
                uri
            )
        }

    // Combine folders and files
    val items = remember(fileBrowser, subdirectory.value){
        // Each entry is (type tag, id, payload). For the path "Docs" holding one folder and two
        // files, the list is back(-1), folder, file, file, giving four entries.
        buildList<Triple<String, Int, Any>> {
            // The back entry exists only below the root, because a blank path means the root.
            if (subdirectory.value.isNotBlank()) {
                add(Triple("back", -1, ".."))
            }
            directories.forEach { add(Triple("folder", it.id, it)) }
            files.forEach { add(Triple("file", it.id, it)) }
        }
    }
    // This runs whenever the combined list changes. It adds false only for unseen ids, so choices
    // already made survive reloads and paging.
    LaunchedEffect(items) {
        items.forEach { (_, id, _) ->
            if (id !in selectedItems) {
                selectedItems[id] = false
            }
        }
    }


    Column(modifier = Modifier.fillMaxSize()) {
        // Header (fixed)
        HeaderDropdown(
            selected = selectedOption.value,
            options = getWorkOrderViewOptions(accessLevel, woStatus, woType),
            optionLabel = { it },
            onOptionSelected = {
                onViewOptionSelected(woId, selectedOption, controller, it)
            },
            modifier = Modifier.fillMaxWidth()
        )
        // The progress value is read as a percentage. For example, 45 shows "Downloading: 45%" and
        // a bar filled to 0.45.
        if (downloadProgress > 0) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                Column {
                    Text(
                        text = "Downloading: $downloadProgress%",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(bottom = 4.dp)
                    )
                    // The lambda form of progress reads downloadProgress each time the bar draws.
                    LinearProgressIndicator(
                        progress = { downloadProgress / 100f },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(6.dp),
                        color = AppThemes.download
                    )
                }
            }
        }
        // Scrollable content area
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp)
                .verticalScroll(scrollState)
        ) {
            // The count in the title adds folders and files and leaves out the back entry. One
            // folder and two files show "(3)".
            StandardCard(
                title = {
                    Text(
                        text = "(${directories.size + files.size}) Attachments for WO# $woId",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                },
                content = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // The button toggles. If any visible item is unselected, every visible
                        // item is selected; otherwise all are cleared. With three items and two
                        // selected, one press selects all three, and the next press clears them.
                        // Ids outside the current list keep their flags.
                        TextButton(
                            onClick = {
                                val selectable = items.filter { it.first != "back" }
                                val selectAll = selectable.any { selectedItems[it.second] != true }
                                selectable.forEach { selectedItems[it.second] = selectAll }
                            },
                            enabled = directories.isNotEmpty() || files.isNotEmpty()
                        ) {
                            Text("Select All", color = selectAllColor)
                        }
                        // Opens the bulk delete dialog; it does nothing until some flag in
                        // selectedItems is true.
                        TextButton(
                            onClick = { showDeleteSelectedDialog.value = true },
                            enabled = hasSelection
                        ) {
                            Text("Delete", color = deleteColor)
                        }
                        // Upload and New Folder stay enabled even in an empty folder.
                        TextButton(onClick = { showUploadDialog.value = true }) {
                            Text("Upload")
                        }
                        TextButton(onClick = { showCreateFolderDialog.value = true }) {
                            Text("New Folder")
                        }
                    }
                }
            )
            // Folder breadcrumb row
            FolderBreadcrumb(
                rootName = woId.toString(),
                path = subdirectory.value,
                onNavigate = { newPath ->
                    subdirectory.value = newPath
                }
            )
            // File and folder grid
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The list is empty only at the root with no folders or files, because any deeper
                // path adds the back entry.
                if (items.isEmpty()) {
                    NoResults("No files or folders found.")
                } else {
                    // chunked(2) builds the two-column layout. Five entries give rows of 2, 2 and
                    // 1.
                    items.chunked(2).forEach { rowItems ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The id in the triple is ignored here; each card reads the id from
                            // its own model object.
                            rowItems.forEach { (type, _, item) ->
                                when (type) {
                                    "file" -> {
                                        // The cast holds because buildList pairs the "file" tag
                                        // only with FileModel objects, and "folder" only with
                                        // DirectoryModel objects.
                                        val file = item as FileModel
                                        FileCard(
                                            modifier = Modifier.weight(1f),
                                            name = file.name,
                                            url = file.url,
                                            itemId = file.id,
                                            security = file.security,
                                            size = file.size,
                                            isSelected = selectedItems[file.id] == true,
                                            onCheckedChange = { selectedItems[file.id] = it },
                                            onDownload = {
                                                onFileDownload(pendingDownloadTarget, file, subdirectory, downloadCreateLauncher)
                                            },
                                            onRename = { onFileRename(renameTarget, file, showRenameDialog) },
                                            onSecurity = { onFileSecurity(securityTarget, file, showSecurityDialog, securityLevel) },
                                            onDelete = { onFileDelete(deleteTarget, file, showDeleteDialog) }
                                        )
                                    }

                                    "folder" -> {
                                        // Opening a folder appends its name with "/". From the
                                        // root, "Plans" becomes "Plans"; from "Docs", it becomes
                                        // "Docs/Plans". Either change triggers the load effect.
                                        val folder = item as DirectoryModel
                                        FolderCard(
                                            modifier = Modifier.weight(1f),
                                            name = folder.name,
                                            itemId = folder.id,
                                            security = folder.security,
                                            isSelected = selectedItems[folder.id] == true,
                                            onCheckedChange = { selectedItems[folder.id] = it },
                                            onClick = {
                                                subdirectory.value = if (subdirectory.value.isBlank()) folder.name
                                                else "${subdirectory.value}/${folder.name}"
                                            },
                                            onRename = { onFolderRename(renameTarget, folder, showRenameDialog) },
                                            onSecurity = { onFolderSecurity(securityTarget, folder, showSecurityDialog, securityLevel) },
                                            onDelete = { onFolderDelete(deleteTarget, folder, showDeleteDialog) }
                                        )
                                    }

                                    "back" -> {
                                        // Going back drops the last path segment. "Docs/Plans"
                                        // becomes "Docs", and "Docs" becomes "" (the root), which
                                        // also removes the back entry.
                                        FolderBackCard(
                                            onClick = {
                                                val parentPath = subdirectory.value.split("/").dropLast(1).joinToString("/")
                                                subdirectory.value = parentPath
                                            },
                                            modifier = Modifier.weight(1f)
                                        )

                                    }
                                }
                            }

                            // Add empty space if odd number of items
                            if (rowItems.size < 2) {
                                // The spacer takes the empty half of a one-item row, so that lone
                                // card keeps the same width as cards in full rows.
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
            }

            // Pagination
            if (totalPages > 1) {
                // The bar appears only when there are at least two pages; page changes go through
                // onPageChange with the work order id.
                PaginationBar(
                    currentPage = currentPage,
                    totalPages = totalPages,
                    onPageChange = {
                        onPageChange(model, woId, it)
                    }
                )
            }
        }

        // Toasts sit after the weighted scroll area, so they stay outside the scrolling content.
        ToastHost(toasts = toastModel.toasts) { toastModel.dismissToast(it) }
    }

    // UI dialogs
    CreateFolderDialog(
        show = showCreateFolderDialog.value,
        folderName = newFolderName.value,
        onFolderNameChange = { newFolderName.value = it },
        security = newFolderSecurity.value,
        onSecurityChange = { newFolderSecurity.value = it },
        onDismiss = {
            showCreateFolderDialog.value = false
            newFolderName.value = ""
            newFolderSecurity.value = "All"
        },

        onCreate = {
            onCreateFolder(model, woId, subdirectory, toastModel, newFolderName, newFolderSecurity, selectedItems, showCreateFolderDialog)
        }
    )

    // The dialog passes the work order id back as a string, which is converted to Int for
    // uploadAttachment. The upload uses the path exactly as held, and completion calls
    // reloadAfterUpload with the readiness state.
    UploadAttachmentsDialog(
        isVisible = showUploadDialog.value,
        onDismiss = { showUploadDialog.value = false },
        workOrderId = woId.toString(),
        context = context,
        onUpload = { uri, fileName, workOrderId ->
            model.uploadAttachment(context, uri, workOrderId.toInt(), fileName, subdirectory.value)
        },
        onUploadComplete = { reloadAfterUpload(model, woId, subdirectory, isPageSizeReady) }
    )

    // The rename dialog exists only while a target is set; confirming or dismissing can clear the
    // target and remove it.
    if (renameTarget.value != null) {
        // The value is read again after the null check. That works here because this code only
        // changes it in event callbacks, not during composition.
        val (type, item) = renameTarget.value!!

        // The current name is taken from whichever model type the tag names. An unknown tag gives
        // an empty name.
        val name = when (type) {
            "folder" -> (item as DirectoryModel).name
            "file" -> (item as FileModel).name
            else -> ""
        }
        // Confirming passes the type, the item and the state holders to onRenameConfirm, which
        // receives renameTarget and showRenameDialog along with the other state.
        RenameDialog(
            isVisible = showRenameDialog.value,
            currentName = name,
            onConfirm = { newName ->
                onRenameConfirm(type, item, model, woId, subdirectory, toastModel, selectedItems, showRenameDialog, renameTarget, newName)
            },
            onDismiss = {
                showRenameDialog.value = false
                renameTarget.value = null
            }
        )
    }

    // The security dialog follows the same rule, shown only while a target is set.
    if (securityTarget.value != null) {
        // The type and item are unpacked once per composition and captured by the confirm
        // callback.
        val (type, item) = securityTarget.value!!
        // The user's access level is passed as the dialog category, alongside the level being
        // edited.
        SecurityDialog(
            isVisible = showSecurityDialog.value,
            category = accessLevel,
            selectedLevel = securityLevel.value,
            onLevelChange = { securityLevel.value = it },
            onDismiss = {
                showSecurityDialog.value = false
                securityTarget.value = null
            },
            onConfirm = {
                onSecurityConfirm(type, item, model, woId, subdirectory, securityLevel, toastModel, showSecurityDialog, securityTarget)
            }
        )
    }

    // Unlike the single-item dialog, this one is always composed and only its visibility changes.
    // Confirming hands the whole selection map and the current list to onDeleteSelectedConfirm.
    DeleteConfirmDialog(
        isVisible = showDeleteSelectedDialog.value,
        title = "Delete Selected Attachments",
        message = "Are you sure you want to delete the selected attachments? This action cannot be undone.",
        onDismiss = { showDeleteSelectedDialog.value = false },
        onConfirm = { onDeleteSelectedConfirm(selectedItems, items, model, woId, subdirectory, toastModel, isPageSizeReady) },
        confirmButtonText = "Delete",
        dismissButtonText = "Cancel",
        deletingText = "Deleting..."
    )

    // Single-item delete needs a target set by a card's delete action; the dismiss callback clears
    // it.
    if (deleteTarget.value != null) {
        // Only target.first is used from this local, for the title; the name and the confirm
        // action read deleteTarget directly.
        val target = deleteTarget.value!!

        // The title shows "Folder" for the folder tag and "File" for any other tag.
        DeleteConfirmDialog(
            isVisible = showDeleteDialog.value,
            title = "Delete ${if (target.first == "folder") "Folder" else "File"}",
            message = "Are you sure you want to delete \"${getDeleteTargetName(deleteTarget.value!!)}\"? This action cannot be undone.",
            onDismiss = {
                showDeleteDialog.value = false
                deleteTarget.value = null
            },
            onConfirm = { onDeleteSingleConfirm(deleteTarget, model, woId, subdirectory, toastModel, showDeleteDialog, isPageSizeReady) },
            confirmButtonText = "Delete",
            dismissButtonText = "Cancel",
            deletingText = "Deleting..."
        )
    }
}
