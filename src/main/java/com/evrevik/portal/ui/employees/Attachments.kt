/*
 * Shows an employee's attachment browser: a loading spinner, then a two-column grid of folders and
 * files inside one folder path held as a string like "Docs/Old", with action buttons, a
 * breadcrumb, pagination and dialogs for creating, uploading, renaming, securing, downloading and
 * deleting. EmployeeAttachments fetches the viewer's access level and the employee, then switches
 * between the spinner and EmployeeAttachmentsContent based on the view model's loading flow.
 * EmployeeAttachmentsContent keeps the selection map, the dialog flags and the item each dialog
 * acts on. It sends every change to EmployeeAttachmentsViewModel with callbacks that show toasts.
 * Loads start only once pageSizeReady is true, and the root folder (blank path) is always sent as
 * null.
 */
package com.evrevik.portal.ui.employees

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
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
import com.evrevik.portal.navigation.RouteBuilder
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
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.viewmodels.EmployeeAttachmentsViewModel
import com.evrevik.portal.viewmodels.EmployeesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Entry composable for the screen; it holds only the state that has to outlive a reload and hands
 * the current folder down as a MutableState, so folder navigation inside the content writes back
 * into the state remembered here.
 */
@Composable
fun EmployeeAttachments(navController: NavController, employeeID: String, viewModel: EmployeeAttachmentsViewModel, employeesViewModel: EmployeesViewModel, userViewModel: UserViewModel) {

    // Starts empty and is filled only by the getAccessLevel callback; its only use is being handed
    // to SecurityDialog through the content composable.
    var accessLevel     by remember { mutableStateOf("") }
    val isLoading       by viewModel.loading.collectAsState()
    // Kept here, outside the Crossfade below, so the open folder survives each load.
    val currentSubDirectory = remember { mutableStateOf("") }

    // Keyed on employeeID, so it runs again only when a different employee is shown; any exception
    // is swallowed, which leaves accessLevel empty and the title name blank instead of ending the
    // screen.
    LaunchedEffect(employeeID) {
        try {
            userViewModel.getAccessLevel { accessLevel = it }
            // The title's name comes from this employee (copied below once it is loaded).
            employeesViewModel.getEmployee(employeeID)
        } catch (e: Exception) {
        }
    }

    // Crossfade composes only the branch for the current state, so EmployeeAttachmentsContent
    // leaves composition while loading is true. Everything remembered inside it (selections, open
    // dialogs) starts fresh when loading turns false again; the current folder is kept above.
    Crossfade(targetState = isLoading) { loading ->
        if (loading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 3.dp
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    Text("Loading employee attachments...", color = Color.Gray, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                }
            }
        }
        else {
            // The same currentSubDirectory state object is passed every time, so a folder opened
            // before a reload is still the one loaded afterwards.
            EmployeeAttachmentsContent(navController, employeeID, accessLevel, viewModel, employeesViewModel, currentSubDirectory)
        }
    }

}

/**
 * Holds all the transient state of the browser and turns each user action into a view model call;
 * results come back through (isSuccess, message) callbacks that show a toast, and usually clear
 * selection or close the dialog.
 */
@Composable
private fun EmployeeAttachmentsContent(navController: NavController, employeeID: String, accessLevel: String, viewModel: EmployeeAttachmentsViewModel, employeesViewModel: EmployeesViewModel, currentSubDirectory: MutableState<String>) {

    // viewModel() returns the ToastViewModel scoped to the nearest ViewModelStoreOwner, so the
    // toast list survives this composable leaving composition during a load.
    val toastVM: ToastViewModel = viewModel()

    val employee                by employeesViewModel.employee.collectAsState()
    val firstName               = remember { mutableStateOf("") }
    val lastName                = remember { mutableStateOf("") }
    val fileBrowser             by viewModel.fileBrowser.collectAsState()
    // Maps each row's Int id from allAttachments to its checked state; the back row uses -1, and
    // folders and files use their model ids.
    val selectedAttachments     = remember { mutableStateMapOf<Int, Boolean>() }

    // Starts on "Attachments" so the header dropdown shows the screen that is currently open.
    var selectedView            by remember { mutableStateOf("Attachments") }
    val currentPage             by viewModel.currentPage.collectAsState()
    val totalPages              by viewModel.totalPages.collectAsState()

    val context                 = LocalContext.current

    val showUploadDialog       = remember { mutableStateOf(false) }
    val showDeleteSelectedDialog       = remember { mutableStateOf(false) }
    // derivedStateOf recomputes only when the map's values change, so the Delete button's colour
    // and enabled state flip exactly when the first box is checked or the last one is cleared.
    val isAttachmentSelected    by remember { derivedStateOf { selectedAttachments.values.any { it } } }

    // A kind tag ("folder" or "file") paired with its model; a non-null value is what puts the
    // single-item delete dialog into composition.
    var itemToDelete          by remember { mutableStateOf<Pair<String, Any>?>(null) }
    val showDialogToDelete      = remember { mutableStateOf(false) }

    // Every load and reload in this composable is gated on this flag, so nothing is requested
    // before the view model reports that its page size is ready.
    val pageSizeLocked          by viewModel.pageSizeReady.collectAsState()

    var openCreateFolder        = remember { mutableStateOf(false) }
    var folderName              = remember { mutableStateOf("") }
    // "All" is the default security level for new folders and is restored each time the create
    // dialog is dismissed or succeeds.
    var selectedFolderSecurity  = remember { mutableStateOf("All") }

    var showRenameDialog        = remember { mutableStateOf(false) }
    var itemToRename            = remember { mutableStateOf<Pair<String, Any>?>(null) }

    var showSecurityDialog      = remember { mutableStateOf(false) }
    var itemToSecure            = remember { mutableStateOf<Pair<String, Any>?>(null) }
    var selectedSecurityLevel   = remember { mutableStateOf("All") }

    val downloadProgress        by viewModel.downloadProgress.collectAsState()
    // Holds (file name, folder path at click time); the save picker's result callback reads it
    // later, so it must be set before the picker is launched.
    var itemToDownload          = remember { mutableStateOf<Pair<String, String>?>(null) }

    val scrollState             = rememberScrollState()

    // load all attachments for the employee
    LaunchedEffect(employeeID, currentSubDirectory.value, pageSizeLocked) {

        // The effect runs again when the flag turns true, when the folder changes or when the
        // employee changes; while the flag is false, each run does nothing.
        if (pageSizeLocked) {
            // A blank path becomes null, so the root folder is requested without a subdirectory.
            viewModel.loadAttachments(employeeID, normalizeSubdirectory(currentSubDirectory.value))
        }
    }

    // copy the employee's name once it is loaded
    LaunchedEffect(employee) {
        employee?.let { emp ->
            firstName.value  = emp.firstName
            lastName.value   = emp.lastName
        }
    }

    // pull directories (folders) and files for dynamic layout
    val folders = fileBrowser?.directories ?: emptyList()
    val files   = fileBrowser?.files ?: emptyList()

    // Only the colour is decided here; whether Select All is clickable depends on the selection
    // map instead.
    val selectAllButtonColor    = if (folders.isEmpty() && files.isEmpty()) AppThemes.disabled else AppThemes.selectAll
    val deleteButtonColor       = if (isAttachmentSelected) AppThemes.delete else AppThemes.disabled

    // unifies all files and folders for layout convenience
    val allAttachments = remember(fileBrowser, currentSubDirectory.value) {

        val items = mutableListOf<Triple<String, Int, Any>>()

        if (currentSubDirectory.value.isNotBlank()) {
            // Added only below the root, so the back card never appears when the path is blank.
            items.add(Triple("back", -1, ".."))
        }

        folders.forEach { folder ->
            items.add(Triple("folder", folder.id, folder))
        }

        files.forEach { file ->
            items.add(Triple("file", file.id, file))
        }

        items

    }

    // initialize selection map
    LaunchedEffect(allAttachments) {

        // Only missing ids are added as false, so boxes already checked stay checked after a
        // rebuild; ids of items no longer listed are left in the map.
        allAttachments.forEach { entry ->

            if (!selectedAttachments.containsKey(entry.second)) {
                selectedAttachments[entry.second] = false
            }

        }

    }

    // CreateDocument opens the system save picker with the file name as its suggestion; the
    // callback gets the chosen Uri, or null when the user cancels, in which case nothing is
    // downloaded.
    val downloadLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->

        if (uri != null) {

            // Passes the folder path captured at click time and the file name, so the download is
            // not affected by the user moving to another folder while the picker is open.
            itemToDownload.value?.let { download ->
                viewModel.downloadAttachment(context, employeeID, download.second, download.first, uri)
            }

        }

    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Arguments are the current label, the options, an identity label mapper and the selection
        // handler; picking an entry updates selectedView and then navigates to that route.
        HeaderDropdown(selectedView, listOf("View", "Attachments", "Edit"), { it }, { selected -> selectedView = selected; when (selected) {

            "Edit" -> {
                navController.navigate(RouteBuilder.employeeEdit(employeeID))
            }

            "View" -> {
                navController.navigate(RouteBuilder.employeeView(employeeID))
            }

            "Attachments" -> {
                // Selecting the current view reuses the screen already on top of the back stack.
                navController.navigate(RouteBuilder.employeeAttachments(employeeID)) { launchSingleTop = true }
            }
            
        }}, Modifier.fillMaxWidth())


        // display download progress
        if (downloadProgress > 0) { Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) { Column {

            // Shown only while progress is above zero; a value of 45 reads "Downloading: 45%".
            Text("Downloading: ${downloadProgress}%", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, modifier = Modifier.padding(bottom = 4.dp))

            // Converts the percentage to the 0..1 fraction the indicator expects: 45 / 100f =
            // 0.45.
            LinearProgressIndicator(progress = { downloadProgress / 100f }, color = AppThemes.download, modifier = Modifier.fillMaxWidth().height(6.dp))
        }}}


        // weight(1f) gives the scrolling column the height left over between the header and the
        // toast host, which verticalScroll needs to be bounded.
        Column(modifier = Modifier.weight(1f).padding(horizontal = 8.dp).verticalScroll(scrollState)) {

            // The count is folders.size + files.size and leaves out the back entry: 2 folders and
            // 3 files read "(5) Attachments for …".
            StandardCard(
                title = {
                    Text("(${folders.size + files.size}) Attachments for ${PublicFunctions.displayFullName(firstName.value, lastName.value)}", fontSize = 16.sp, fontWeight = FontWeight.Medium)
                },
                content = {
                    EmployeeAttachmentsActionButtons(allAttachments, employeeID, currentSubDirectory.value, selectedAttachments, showUploadDialog, isAttachmentSelected,
                        selectAllButtonColor, deleteButtonColor, { openCreateFolder.value = true }, showDeleteSelectedDialog, viewModel)
                }
            )

            // The breadcrumb writes the chosen prefix into the shared path, which restarts the
            // load effect and rebuilds allAttachments.
            FolderBreadcrumb(employeeID, currentSubDirectory.value, { newPath -> currentSubDirectory.value = newPath })

            Column(modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {

                if (allAttachments.isEmpty()) {
                    NoResults("No files or folders found.")
                }
                else {

                    // Lays the entries out two per row: 5 entries give rows of 2, 2 and 1.
                    allAttachments.chunked(2).forEach { row ->

                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {

                            row.forEach { attachment ->

                                when (attachment.first) {

                                    "back" -> {

                                        FolderBackCard({

                                            // Drops the last segment: "Docs/Old/Scans" becomes
                                            // "Docs/Old", and "Docs" becomes "", which is the root
                                            // and hides the back card.
                                            val parts   = currentSubDirectory.value.split("/").dropLast(1).joinToString("/")
                                            currentSubDirectory.value = parts

                                        }, Modifier.weight(1f))
                                    }

                                    "folder" -> {

                                        // Within allAttachments the "folder" tag is only ever
                                        // paired with a DirectoryModel, so this cast matches how
                                        // the list was built.
                                        val folder = attachment.third as DirectoryModel

                                        // onOpen appends the folder name to the path: at the root
                                        // "Docs" becomes the path, and inside "Docs" opening "Old"
                                        // gives "Docs/Old". onSecurity seeds the dialog with the
                                        // folder's current level.
                                        FolderCard(modifier = Modifier.weight(1f), id = folder.id, name = folder.name, security = folder.security,

                                            selected = selectedAttachments[folder.id] == true, onSelect = { isSelected -> selectedAttachments[folder.id] = isSelected },

                                            onOpen = { currentSubDirectory.value = if (currentSubDirectory.value.isBlank()) folder.name else "${currentSubDirectory.value}/${folder.name}" },

                                            onRename = { itemToRename.value = Pair("folder", folder); showRenameDialog.value = true },

                                            onSecurity = { itemToSecure.value = Pair("folder", folder); selectedSecurityLevel.value = folder.security; showSecurityDialog.value = true },

                                            onDelete = { itemToDelete = Pair("folder", folder); showDialogToDelete.value = true }
                                        )
                                    }

                                    "file" -> {

                                        // The "file" tag is only ever paired with a FileModel when
                                        // allAttachments is built.
                                        val file = attachment.third as FileModel

                                        // onDownload stores the target before launching the
                                        // picker, because the picker's result callback reads
                                        // itemToDownload to decide what to fetch.
                                        FileCard(modifier = Modifier.weight(1f), id = file.id, name = file.name, url = file.url, size = file.size, security = file.security,

                                            selected = selectedAttachments[file.id] == true, onSelect = { isSelected -> selectedAttachments[file.id] = isSelected },

                                            onDownload = {
                                                itemToDownload.value = Pair(file.name, currentSubDirectory.value)
                                                downloadLauncher.launch(file.name)
                                            },

                                            onRename = { itemToRename.value = Pair("file", file); showRenameDialog.value = true },

                                            onSecurity = { itemToSecure.value = Pair("file", file); selectedSecurityLevel.value = file.security; showSecurityDialog.value = true },

                                            onDelete = { itemToDelete = Pair("file", file); showDialogToDelete.value = true })
                                    }

                                }

                            }

                            // Fills the empty half of a one-card row so the lone card keeps half
                            // the width rather than stretching across.
                            if (row.size < 2) {
                                Spacer(modifier = Modifier.weight(1f))
                            }

                        }

                    }

                }

            }

            // The bar appears only when there is more than one page; a page change is sent to the
            // view model with the employee id.
            if (totalPages > 1) {
                PaginationBar(currentPage, totalPages, { page -> viewModel.setPage(employeeID, page) })
            }

        }


        // Placed last in the outer column, so toasts are laid out after the header and the
        // scrolling content.
        ToastHost(toasts = toastVM.toasts, onDismiss = { id -> toastVM.dismissToast(id) })

    }


    // The dialog gets the current name and security together with setters for them; dismissing it
    // closes it and resets both fields to their defaults.
    CreateFolderDialog(openCreateFolder.value, folderName.value, { folderName.value = it }, selectedFolderSecurity.value, { selectedFolderSecurity.value = it },

        onDismiss = {
            openCreateFolder.value          = false
            folderName.value                = ""
            selectedFolderSecurity.value    = "All"
        },

        onCreate = {

            if (folderName.value.isNotBlank()) {

                // On failure the dialog stays open with the typed name kept, so it can be
                // corrected; on success selection is cleared and the dialog is closed and reset.
                viewModel.createFolder(employeeID, folderName.value, selectedFolderSecurity.value, currentSubDirectory.value, { isSuccess, toastMessage ->

                    if (isSuccess) {

                        toastVM.showToast(toastMessage, ToastType.Success)

                        // clear all selected files
                        selectedAttachments.clear()

                        // close and clear dialog
                        openCreateFolder.value          = false
                        folderName.value                = ""
                        selectedFolderSecurity.value    = "All"

                    }
                    else {
                        toastVM.showToast(toastMessage, ToastType.Error)
                    }

                })

            }
            else {
                // A blank or whitespace-only name is never sent to the view model.
                toastVM.showToast("Folder name cannot be empty!", ToastType.Warning)
            }

        }
    )


    // uploadAttachment is called with a uri, a security level and an id, and always targets the
    // folder open at that moment; onUpload reloads that folder once the page size is ready.
    UploadAttachmentsDialog(show = showUploadDialog.value, onDismiss = { showUploadDialog.value = false }, employeeId = employeeID, context = context,

        uploadAttachment = { uri, securityLevel, id -> viewModel.uploadAttachment(context, uri, id, securityLevel, currentSubDirectory.value) },
        onUpload         = {
            if (pageSizeLocked) {
                viewModel.reloadAttachments(employeeID, normalizeSubdirectory(currentSubDirectory.value))
            }
        }
    )


    // The rename dialog exists only while a target is set; the card sets the target and the show
    // flag together.
    if (itemToRename.value != null) {

        val (itemType, item) = itemToRename.value!!

        // Prefills the dialog with the target's current name; an unknown tag gives an empty
        // string.
        val currentName = when (itemType) {
            "folder" -> (item as DirectoryModel).name
            "file" -> (item as FileModel).name
            else -> ""
        }

        RenameDialog(showRenameDialog.value, currentName,

            onRename = { newName ->

                if (itemType == "folder") {

                    val folder = item as DirectoryModel

                    // Passes the folder id, its old name, the new name and the current path; the
                    // callback closes the dialog and clears the target whether or not the rename
                    // succeeded.
                    viewModel.renameFolder(folder.id, employeeID, folder.name, newName, currentSubDirectory.value, { isSuccess, toastMessage ->

                        if (isSuccess) {
                            toastVM.showToast(toastMessage, ToastType.Success)
                            selectedAttachments.clear()
                        }
                        else {
                            toastVM.showToast(toastMessage, ToastType.Error)
                        }

                        showRenameDialog.value  = false
                        itemToRename.value      = null

                    })

                }
                else if (itemType == "file") {

                    val file = item as FileModel

                    // Same flow as the folder branch, but for a file; selection is cleared only on
                    // success.
                    viewModel.renameFile(file.id, employeeID, file.name, newName, currentSubDirectory.value, { isSuccess, toastMessage ->

                        if (isSuccess) {
                            toastVM.showToast(toastMessage, ToastType.Success)
                            selectedAttachments.clear()
                        }
                        else {
                            toastVM.showToast(toastMessage, ToastType.Error)
                        }

                        showRenameDialog.value  = false
                        itemToRename.value      = null

                    })

                }

            },

            onCancel = {
                showRenameDialog.value  = false
                itemToRename.value      = null
            }
        )
    }


    // The security dialog exists only while a target is set, and that target is cleared again on
    // cancel or after the update callback.
    if (itemToSecure.value != null) {

        val (itemType, item) = itemToSecure.value!!

        // The level starts from the item's own security, set when the card opened the dialog; in
        // onUpdate an unknown tag returns from the lambda before any request is made.
        SecurityDialog(showSecurityDialog.value, accessLevel, selectedSecurityLevel.value, onSecurityChange = { selectedSecurityLevel.value = it },

            onCancel = {
                showSecurityDialog.value    = false
                itemToSecure.value          = null
            },

            onUpdate = {

                val itemId = when (itemType) {
                    "folder" -> (item as DirectoryModel).id
                    "file" -> (item as FileModel).id
                    else -> return@SecurityDialog
                }

                viewModel.updateSecurity(itemId, selectedSecurityLevel.value, employeeID, currentSubDirectory.value, { isSuccess, toastMessage ->

                    if (isSuccess) {
                        toastVM.showToast(toastMessage, ToastType.Success)
                    }
                    else {
                        toastVM.showToast(toastMessage, ToastType.Error)
                    }

                    // Closes the dialog after either outcome, so a failed update has to be retried
                    // from the card.
                    showSecurityDialog.value    = false
                    itemToSecure.value          = null

                })

            }
        )
    }


    // Bulk delete splits the selection by kind: with {-1: true, 7: true, 9: true}, where 7 is a
    // file and 9 is the folder "Old", file ids become [7] and folder names become ["Old"]. The
    // back entry's -1 matches neither filter.
    DeleteConfirmDialog(showDeleteSelectedDialog.value, "Delete Selected Attachments", "Are you sure you want to delete the selected attachments? This action cannot be undone.",

        onDismiss = { showDeleteSelectedDialog.value = false },

        onDelete  = {

            val selectedFileIds     = getSelectedFileIDs(selectedAttachments.filterKeys { id -> allAttachments.any { it.first == "file" && it.second == id } })
            val selectedFolderNames = getSelectedFolderNames(allAttachments, selectedAttachments)

            viewModel.deleteSelectedAttachments(employeeID, selectedFileIds, selectedFolderNames, currentSubDirectory.value, { isSuccess, toastMessage ->

                if (isSuccess) {

                    // On success the selection is cleared and the current folder is reloaded once
                    // the page size is ready.
                    toastVM.showToast(toastMessage, ToastType.Success)

                    // clear previously selected files
                    selectedAttachments.clear()

                    if (pageSizeLocked) {
                        viewModel.reloadAttachments(employeeID, normalizeSubdirectory(currentSubDirectory.value))
                    }

                }
                else {
                    toastVM.showToast(toastMessage, ToastType.Error)
                }

            })

        },

        confirmText = "Delete",
        dismissText = "Cancel",
        loadingText = "Deleting..."
    )


    // Present only while a single target is set; the title reads "Delete Folder" or "Delete File"
    // according to the tag.
    if (itemToDelete != null) {

        val itemType    = if (itemToDelete!!.first == "folder") "Folder" else "File"
        val itemName    = getDeleteTargetName(itemToDelete!!)

        DeleteConfirmDialog(showDialogToDelete.value, "Delete $itemType", "Are you sure you want to delete \"$itemName\"? This action cannot be undone.",

            onDismiss = {
                showDialogToDelete.value    = false
                itemToDelete              = null
            },

            onDelete  = {

                val (targetType, target) = itemToDelete!!

                if (targetType == "folder") {

                    // Folders are deleted by name within the current path, while files are deleted
                    // by id and name.
                    viewModel.deleteFolder(employeeID, (target as DirectoryModel).name, currentSubDirectory.value, { isSuccess, toastMessage ->

                        if (isSuccess) {
                            toastVM.showToast(toastMessage, ToastType.Success)

                            if (pageSizeLocked) {
                                // The blank-path-to-null conversion matches normalizeSubdirectory,
                                // so the root is reloaded the same way as everywhere else.
                                viewModel.reloadAttachments(employeeID, if (currentSubDirectory.value.isBlank()) null else currentSubDirectory.value)
                            }
                        }
                        else {
                            toastVM.showToast(toastMessage, ToastType.Error)
                        }

                        // Closing the dialog and clearing the target happens after either outcome.
                        showDialogToDelete.value    = false
                        itemToDelete              = null

                    })

                }
                else if (targetType == "file") {

                    val file = target as FileModel

                    viewModel.deleteFile(file.id, employeeID, file.name, currentSubDirectory.value, { isSuccess, toastMessage ->

                        if (isSuccess) {
                            toastVM.showToast(toastMessage, ToastType.Success)

                            if (pageSizeLocked) {
                                viewModel.reloadAttachments(employeeID, if (currentSubDirectory.value.isBlank()) null else currentSubDirectory.value)
                            }
                        }
                        else {
                            toastVM.showToast(toastMessage, ToastType.Error)
                        }

                        showDialogToDelete.value    = false
                        itemToDelete              = null

                    })

                }
            },

            confirmText = "Delete",
            dismissText = "Cancel",
            loadingText = "Deleting..."
        )
    }

}


/**
 * Renders the path as clickable segments: "Docs/Old" shows as "\42 \ Docs \ Old" for employee 42.
 * Clicking the root sends "", and clicking "Docs" sends "Docs".
 */
@Composable
private fun FolderBreadcrumb(employeeID: String, currentPath: String, onNavigate: (String) -> Unit) {

    // Blank segments are dropped, so a root path of "" yields no segments and only the employee
    // label is shown.
    val parts = currentPath.split("/").filter { it.isNotBlank() }

    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).background(Color.White, RoundedCornerShape(6.dp)).border(1.dp, AppThemes.placeholder, RoundedCornerShape(6.dp)).padding(horizontal = 12.dp, vertical = 10.dp)) {

        Row(verticalAlignment = Alignment.CenterVertically) {

            // In a Kotlin string "\\" is a single backslash, followed here by the employee id
            // template.
            Text("\\$employeeID", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, modifier = Modifier.clickable { onNavigate("") })

            parts.forEachIndexed { index, part ->

                Text("\\", color = Color.Gray, fontSize = 14.sp)

                // Each segment navigates to its prefix: for parts [Docs, Old], index 0 gives
                // "Docs" and index 1 gives "Docs/Old".
                val path = parts.take(index + 1).joinToString("/")

                Text(part, color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, modifier = Modifier.clickable { onNavigate(path) })

            }

        }

    }

}


/**
 * Builds five buttons and lays them out two per row (2, 2, 1). Each entry is a label, a colour
 * used for both border and icon tint, and an icon resource paired with its click action.
 */
@Composable
internal fun EmployeeAttachmentsActionButtons(
    allAttachments: List<Triple<String, Int, Any>>, employeeID: String, currentSubdirectory: String, selectedAttachments: MutableMap<Int, Boolean>,
    showUploadSheet: MutableState<Boolean>, hasSelectedAttachments: Boolean, selectAllButtonColor: Color, deleteButtonColor: Color,
    prepareCreateFolder: () -> Unit, showDeleteDialog: MutableState<Boolean>, viewModel: EmployeeAttachmentsViewModel
) {

    val downloadProgress    by viewModel.downloadProgress.collectAsState()
    // Read straight from the map on each recomposition; it sets the toggle's label and the state
    // the toggle moves to.
    val anySelected         = selectedAttachments.values.any { it }

    val buttons: List<Triple<String, Color, Pair<Int, () -> Unit>>> = listOf(
        Triple("Refresh",       AppThemes.refresh,      R.drawable.fal_rotate_right to { viewModel.reloadAttachments(employeeID, normalizeSubdirectory(currentSubdirectory)) }),
        Triple("New Folder",    AppThemes.upload,       R.drawable.fal_folder_plus to prepareCreateFolder),
        Triple("Upload File",   AppThemes.uploadFile,   R.drawable.fal_upload to { showUploadSheet.value = true }),
        Triple(if (anySelected) "Deselect All" else "Select All", selectAllButtonColor, R.drawable.fal_check_double to {

            // The map is cleared first, then every listed entry, the back entry included, gets the
            // opposite of anySelected: if nothing is checked everything becomes checked, otherwise
            // everything becomes unchecked.
            if (allAttachments.isNotEmpty()) {

                val targetSelectedState = !anySelected

                selectedAttachments.clear()

                allAttachments.forEach { attachment ->
                    selectedAttachments[attachment.second] = targetSelectedState
                }

            }

        }),
        Triple("Delete", deleteButtonColor, R.drawable.fal_trash to { showDeleteDialog.value = true })
    )

    Column(modifier = Modifier.fillMaxWidth()) {

        buttons.chunked(2).forEach { row ->

            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {

                // Select All is enabled once the map holds any key, which the initialising effect
                // provides even when all values are false; Delete is enabled only when some value
                // is true; the other buttons are always enabled.
                row.forEach { button ->

                    val isEnabled = when (button.first) {
                        "Select All", "Deselect All" -> selectedAttachments.isNotEmpty()
                        "Delete" -> hasSelectedAttachments
                        else -> true
                    }

                    // Each button takes half the row, and the trailing spacer keeps the last lone
                    // button at half width.
                    OutlinedButton(onClick = button.third.second, modifier = Modifier.weight(1f).height(40.dp),

                        enabled = isEnabled,
                        shape   = RoundedCornerShape(4.dp),
                        colors  = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.secondary),
                        border  = BorderStroke(1.dp, button.second)
                    ) {
                        Icon(painter = painterResource(button.third.first), contentDescription = button.first, tint = button.second, modifier = Modifier.size(16.dp))
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(button.first)
                    }

                }

                if (row.size < 2) {
                    Spacer(modifier = Modifier.weight(1f))
                }

            }

        }

    }

}


/**
 * Turns a blank path into null and returns any other path unchanged: "" and "  " both give null,
 * and "Docs" gives "Docs".
 */
private fun normalizeSubdirectory(subdirectory: String): String? {
    return subdirectory.takeIf { it.isNotBlank() }
}

/**
 * Returns every key whose value is true; the bulk delete caller first narrows the map to ids
 * tagged "file".
 */
private fun getSelectedFileIDs(selectedAttachments: Map<Int, Boolean>): List<Int> {
    return selectedAttachments.filter { it.value }.map { it.key }
}

/**
 * Keeps entries tagged "folder" whose id is checked, then maps them to folder names; absent ids
 * count as unchecked.
 */
private fun getSelectedFolderNames(allAttachments: List<Triple<String, Int, Any>>, selectedAttachments: Map<Int, Boolean>): List<String> {
    return allAttachments.filter { it.first == "folder" && selectedAttachments[it.second] == true }.map { (it.third as DirectoryModel).name }
}

/**
 * Gives the name shown in the single-delete message, falling back to "Item" for an unrecognised
 * tag.
 */
private fun getDeleteTargetName(target: Pair<String, Any>): String {

    return when (target.first) {
        "folder" -> (target.second as DirectoryModel).name

        "file" -> (target.second as FileModel).name

        else -> "Item"
    }

}
