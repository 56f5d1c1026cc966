/*
 * Wraps the work-order photo action-button row in a column-scoped composable lambda. It passes the
 * selection map, dialog flags, button colors, clipboard, context, navigation and view model
 * straight through. The photo list and the any-selected flag arrive as State and are read only
 * inside the lambda, so each composition of the row uses their current values.
 */
package com.evrevik.portal.ui.workorders

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.navigation.NavController

import com.evrevik.portal.models.PhotosModel
import com.evrevik.portal.viewmodels.WorkOrderPhotosViewModel

/**
 * Returns content rather than composing directly, so a caller can pass the result as a Column's
 * body.
 */
internal fun WorkOrderPhotosActions(
    woID: Int,
    selectedPhotos: SnapshotStateMap<Int, Boolean>,
    clipboardManager: ClipboardManager,
    context: Context,
    shareLink: String,
    showUploadDialog: MutableState<Boolean>,
    sortColor: Color,
    downloadColor: Color,
    shareColor: Color,
    selectAllColor: Color,
    deleteColor: Color,
    showDeleteConfirm: MutableState<Boolean>,
    navController: NavController,
    viewModel: WorkOrderPhotosViewModel,
    photos: State<List<PhotosModel>>,
    isAnyPhotoSelected: State<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    WorkOrderPhotosActionButtons(
        photos.value,
        woID,
        selectedPhotos,
        clipboardManager,
        context,
        shareLink,
        showUploadDialog,
        isAnyPhotoSelected.value,
        sortColor,
        downloadColor,
        shareColor,
        selectAllColor,
        deleteColor,
        showDeleteConfirm,
        navController,
        viewModel,
    )
}
