/*
 * Top-level handlers for the work order attachments screen that turn user actions into navigation,
 * dialog state and view model calls. Row actions for folders and files first store a tagged target
 * pair in actionTarget and raise a dialog flag. The matching confirm handler later reads the tag,
 * casts the item back and calls the view model with a callback. Each callback reports the outcome
 * through a toast and then, depending on the action, clears the selection map, closes the dialog,
 * resets actionTarget or reloads the listing once the page size is ready. All state arrives as
 * Compose state holders owned by the caller, and these functions only change what they are handed.
 */
package com.evrevik.portal.ui.workorders

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavController
import com.evrevik.portal.models.DirectoryModel
import com.evrevik.portal.models.FileModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderAttachmentsViewModel

/**
 * Records the chosen label before navigating. A label that matches none of these strings still
 * updates selectedOption but navigates nowhere, so labels must match exactly, including case and
 * spacing.
 */
internal fun onViewOptionSelected(
    workOrderId: Int,
    selectedOption: MutableState<String>,
    navController: NavController,
    option: String,
) {
    selectedOption.value = option
    when (option) {
        "Details" -> navController.navigate(RouteBuilder.workOrderDetails(workOrderId.toString()))
        "View" -> navController.navigate(RouteBuilder.workOrderView(workOrderId.toString()))
        "Scope of Work" -> navController.navigate(RouteBuilder.workOrderSow(workOrderId.toString()))
        "Tech List" -> navController.navigate(RouteBuilder.workOrderTechList(workOrderId.toString()))
        "Photos" -> navController.navigate(RouteBuilder.workOrderPhotos(workOrderId.toString()))
        "Edit" -> navController.navigate(RouteBuilder.workOrderEdit(workOrderId.toString()))
        "Notes" -> navController.navigate(RouteBuilder.workOrderNotes(workOrderId.toString()))
        "Attachments" -> navController.navigate(RouteBuilder.workOrderAttachments(workOrderId.toString()))
    }
}

internal fun onFolderDelete(
    actionTarget: MutableState<Pair<String, Any?>?>,
    folder: DirectoryModel,
    showDeleteDialog: MutableState<Boolean>,
) {
    // The "folder" and "file" tags set here are the strings matched in onRenameConfirm,
    // onSecurityConfirm and onDeleteSingleConfirm.
    actionTarget.value = "folder" to folder
    showDeleteDialog.value = true
}

/**
 * Besides tagging the target, this preloads securityLevel with the folder's current level so the
 * dialog opens showing it. onSecurityConfirm later sends whatever securityLevel holds at confirm
 * time.
 */
internal fun onFolderSecurity(
    actionTarget: MutableState<Pair<String, Any?>?>,
    folder: DirectoryModel,
    showSecurityDialog: MutableState<Boolean>,
    securityLevel: MutableState<String>,
) {
    actionTarget.value = "folder" to folder
    securityLevel.value = folder.security
    showSecurityDialog.value = true
}

internal fun onFolderRename(
    actionTarget: MutableState<Pair<String, Any?>?>,
    folder: DirectoryModel,
    showRenameDialog: MutableState<Boolean>,
) {
    actionTarget.value = "folder" to folder
    showRenameDialog.value = true
}

/**
 * The subdirectory string is copied into the pair at this moment. Moving to another folder before
 * the result arrives therefore does not change which folder the pending download refers to.
 */
internal fun onFileDownload(
    pendingDownload: MutableState<Pair<String, String>?>,
    file: FileModel,
    subdirectory: MutableState<String>,
    downloadLauncher: ManagedActivityResultLauncher<String, Uri?>,
) {
    // The pending download is recorded before launching so the file name and its folder are
    // already set when the result handler runs.
    pendingDownload.value = file.name to subdirectory.value
    downloadLauncher.launch(file.name)
}

internal fun onFileDelete(
    actionTarget: MutableState<Pair<String, Any?>?>,
    file: FileModel,
    showDeleteDialog: MutableState<Boolean>,
) {
    actionTarget.value = "file" to file
    showDeleteDialog.value = true
}

/**
 * Mirrors onFolderSecurity for files: the dialog starts from the file's own security level.
 */
internal fun onFileSecurity(
    actionTarget: MutableState<Pair<String, Any?>?>,
    file: FileModel,
    showSecurityDialog: MutableState<Boolean>,
    securityLevel: MutableState<String>,
) {
    actionTarget.value = "file" to file
    securityLevel.value = file.security
    showSecurityDialog.value = true
}

internal fun onFileRename(
    actionTarget: MutableState<Pair<String, Any?>?>,
    file: FileModel,
    showRenameDialog: MutableState<Boolean>,
) {
    actionTarget.value = "file" to file
    showRenameDialog.value = true
}

/**
 * Only converts the id to a string. Paging and any loading are left to setPage.
 */
internal fun onPageChange(
    viewModel: WorkOrderAttachmentsViewModel,
    workOrderId: Int,
    page: Int,
) {
    viewModel.setPage(workOrderId.toString(), page)
}

internal fun onCreateFolder(
    viewModel: WorkOrderAttachmentsViewModel,
    workOrderId: Int,
    subdirectory: MutableState<String>,
    toast: ToastViewModel,
    newFolderName: MutableState<String>,
    newFolderSecurity: MutableState<String>,
    selectedAttachments: SnapshotStateMap<Int, Boolean>,
    showCreateFolderDialog: MutableState<Boolean>,
) {
    // isNotBlank rejects whitespace-only names such as "   " as well as "". In those cases only a
    // warning toast is shown and no request is made.
    if (newFolderName.value.isNotBlank()) {
        viewModel.createFolder(
            woID = workOrderId.toString(),
            folderName = newFolderName.value,
            security = newFolderSecurity.value,
            subdirectory = subdirectory.value
        ) { success, message ->
            if (success) {
                toast.showToast(message, ToastType.Success)
                selectedAttachments.clear()
                // The dialog closes and the inputs reset only on success. On failure the dialog
                // stays open with the typed name kept, so the user can retry.
                showCreateFolderDialog.value = false
                newFolderName.value = ""
                // Resets the security choice to "All" so the next dialog opens from that default
                // rather than from the previous choice.
                newFolderSecurity.value = "All"
            } else {
                toast.showToast(message, ToastType.Error)
            }
        }
    } else {
        toast.showToast("Folder name cannot be empty!", ToastType.Warning)
    }
}

internal fun reloadAfterUpload(
    viewModel: WorkOrderAttachmentsViewModel,
    workOrderId: Int,
    subdirectory: MutableState<String>,
    isPageSizeReady: State<Boolean>,
) {
    // When the page size is not ready, nothing happens; no reload is queued for later.
    if (isPageSizeReady.value) {
        viewModel.reloadAttachments(
            woID = workOrderId.toString(),
            subdirectory = normalizeSubdirectory(subdirectory.value)
        )
    }
}

/**
 * An itemType other than "folder" or "file", including null, matches no branch. No request is
 * made, and the dialog and target stay as they were.
 */
internal fun onRenameConfirm(
    itemType: String?,
    item: Any?,
    viewModel: WorkOrderAttachmentsViewModel,
    workOrderId: Int,
    subdirectory: MutableState<String>,
    toast: ToastViewModel,
    selectedAttachments: SnapshotStateMap<Int, Boolean>,
    showRenameDialog: MutableState<Boolean>,
    actionTarget: MutableState<Pair<String, Any?>?>,
    newName: String,
) {
    when (itemType) {
        "folder" -> {
            // Unchecked cast: the "folder" tag must always pair with a DirectoryModel and "file"
            // with a FileModel, as the onFolder*/onFile* helpers set them. A mismatch throws
            // ClassCastException.
            val folder = item as DirectoryModel
            viewModel.renameFolder(
                attachmentID = folder.id,
                woID = workOrderId.toString(),
                oldFolderName = folder.name,
                newFolderName = newName,
                subdirectory = subdirectory.value
            ) { success, message ->
                if (success) {
                    toast.showToast(message, ToastType.Success)
                    selectedAttachments.clear()
                } else {
                    toast.showToast(message, ToastType.Error)
                }
                // Closing and clearing happen on both success and failure, unlike onCreateFolder,
                // which keeps its dialog open after an error.
                showRenameDialog.value = false
                actionTarget.value = null
            }
        }

        "file" -> {
            // Same cast rule as the folder branch. The id and the old name are both sent, so the
            // request carries the name being replaced along with the id.
            val file = item as FileModel
            viewModel.renameFile(
                attachmentID = file.id,
                woID = workOrderId.toString(),
                oldFileName = file.name,
                newFileName = newName,
                subdirectory = subdirectory.value
            ) { success, message ->
                if (success) {
                    toast.showToast(message, ToastType.Success)
                    selectedAttachments.clear()
                } else {
                    toast.showToast(message, ToastType.Error)
                }
                showRenameDialog.value = false
                actionTarget.value = null
            }
        }
    }
}

internal fun onSecurityConfirm(
    itemType: String?,
    item: Any?,
    viewModel: WorkOrderAttachmentsViewModel,
    workOrderId: Int,
    subdirectory: MutableState<String>,
    securityLevel: MutableState<String>,
    toast: ToastViewModel,
    showSecurityDialog: MutableState<Boolean>,
    actionTarget: MutableState<Pair<String, Any?>?>,
) {
    // Both branches only need the id, so the tag just chooses the cast. Any other tag returns
    // before a request, leaving the dialog open and actionTarget set.
    val id = when (itemType) {
        "folder" -> (item as DirectoryModel).id
        "file" -> (item as FileModel).id
        else -> return
    }
    // Unlike rename, success here does not clear selectedAttachments and triggers no reload from
    // this handler.
    viewModel.updateSecurity(
        attachmentID = id,
        security = securityLevel.value,
        woID = workOrderId.toString(),
        subdirectory = subdirectory.value,
    ) { success, message ->
        if (success) {
            toast.showToast(message, ToastType.Success)
        } else {
            toast.showToast(message, ToastType.Error)
        }
        showSecurityDialog.value = false
        actionTarget.value = null
    }
}

internal fun onDeleteSelectedConfirm(
    selectedAttachments: SnapshotStateMap<Int, Boolean>,
    unifiedAttachments: List<Triple<String, Int, Any?>>,
    viewModel: WorkOrderAttachmentsViewModel,
    workOrderId: Int,
    subdirectory: MutableState<String>,
    toast: ToastViewModel,
    isPageSizeReady: State<Boolean>,
) {
    // Files are sent by id, but folders by name. Both come from the file and folder entries of
    // unifiedAttachments, the ones listed right now, because the selection map only holds Int keys.
    val deleteIDs = getSelectedFileIDs(selectedAttachments).filter { id ->
        unifiedAttachments.any { it.first == "file" && it.second == id }
    }
    // Folder names are resolved from the same current list. Selected keys that are no longer
    // listed contribute no names.
    val folderNames = getSelectedFolderNames(unifiedAttachments, selectedAttachments)
    // This path opens no dialog and sets no actionTarget, so neither is reset here. A failed
    // request leaves the selection untouched for another attempt.
    viewModel.deleteSelectedAttachments(
        woID = workOrderId.toString(),
        selectedFileIDs = deleteIDs,
        selectedFolders = folderNames,
        subdirectory = subdirectory.value
    ) { success, message ->
        if (success) {
            toast.showToast(message, ToastType.Success)
            selectedAttachments.clear()
            // isPageSizeReady is read when the callback runs, not when the delete was requested.
            if (isPageSizeReady.value) {
                viewModel.reloadAttachments(
                    woID = workOrderId.toString(),
                    subdirectory = normalizeSubdirectory(subdirectory.value)
                )
            }
        } else {
            toast.showToast(message, ToastType.Error)
        }
    }
}

internal fun onDeleteSingleConfirm(
    actionTarget: MutableState<Pair<String, Any?>?>,
    viewModel: WorkOrderAttachmentsViewModel,
    workOrderId: Int,
    subdirectory: MutableState<String>,
    toast: ToastViewModel,
    showDeleteDialog: MutableState<Boolean>,
    isPageSizeReady: State<Boolean>,
) {
    // Throws if actionTarget is null, so callers must only invoke this while an onFolder*/onFile*
    // helper's target is still set. The callbacks below reset it to null.
    val (itemType, item) = actionTarget.value!!
    // A tag other than "folder" or "file" makes no request. The dialog stays open and actionTarget
    // stays set.
    when (itemType) {
        "folder" -> {
            val folder = item as DirectoryModel
            // Folders are deleted by name within the current subdirectory, while files are deleted
            // by id together with their name.
            viewModel.deleteFolder(
                woID = workOrderId.toString(),
                folderName = folder.name,
                subdirectory = subdirectory.value
            ) { success, message ->
                if (success) {
                    toast.showToast(message, ToastType.Success)
                    if (isPageSizeReady.value) {
                        // A blank path is sent as null rather than as an empty string.
                        // reloadAfterUpload passes the same value through normalizeSubdirectory
                        // instead.
                        val parent = subdirectory.value.ifBlank { null }
                        viewModel.reloadAttachments(workOrderId.toString(), parent)
                    }
                } else {
                    toast.showToast(message, ToastType.Error)
                }
                // Runs after either outcome, so a failed delete still closes the dialog and
                // forgets the target.
                showDeleteDialog.value = false
                actionTarget.value = null
            }
        }

        "file" -> {
            val file = item as FileModel
            // The file outcome is handled by onDeleteFileResult, which repeats the folder
            // callback's steps in a separate function.
            viewModel.deleteFile(file.id, workOrderId.toString(), file.name, subdirectory.value) { success, message ->
                onDeleteFileResult(toast, viewModel, workOrderId, subdirectory, showDeleteDialog, actionTarget, isPageSizeReady, success, message)
            }
        }
    }
}

/**
 * Shows a toast for the outcome and, on success, reloads the listing when the page size is ready,
 * sending a blank subdirectory as null. It then always closes the dialog and clears actionTarget.
 * Neither single-delete path clears selectedAttachments.
 */
internal fun onDeleteFileResult(
    toast: ToastViewModel,
    viewModel: WorkOrderAttachmentsViewModel,
    workOrderId: Int,
    subdirectory: MutableState<String>,
    showDeleteDialog: MutableState<Boolean>,
    actionTarget: MutableState<Pair<String, Any?>?>,
    isPageSizeReady: State<Boolean>,
    success: Boolean,
    message: String,
) {
    if (success) {
        toast.showToast(message, ToastType.Success)
        // The ready flag and the subdirectory are read when the result arrives. If the user has
        // changed folder by then, the reload targets the folder now shown.
        if (isPageSizeReady.value) {
            val parent = subdirectory.value.ifBlank { null }
            viewModel.reloadAttachments(workOrderId.toString(), parent)
        }
    } else {
        toast.showToast(message, ToastType.Error)
    }
    showDeleteDialog.value = false
    actionTarget.value = null
}
