/*
 * Renders the quote photo action buttons inside a column. Colors, the share link, the quote ID and
 * the navigation and context handles are fixed at construction. The photo list and the selection
 * flag are read live from state. The selection map and the upload and delete-confirm flags are
 * passed on as mutable state, so the buttons can change them and the owner of those states sees
 * the changes.
 */
package com.evrevik.portal.ui.quotes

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
import com.evrevik.portal.viewmodels.QuotePhotosViewModel

internal class QuotePhotosActions(
    private val quoteID: Int,
    private val selectedPhotos: SnapshotStateMap<Int, Boolean>,
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val shareLink: String,
    private val showUploadDialog: MutableState<Boolean>,
    private val sortColor: Color,
    private val downloadColor: Color,
    private val shareColor: Color,
    private val selectAllColor: Color,
    private val deleteColor: Color,
    private val showDeleteConfirm: MutableState<Boolean>,
    private val navController: NavController,
    private val viewModel: QuotePhotosViewModel,
    private val photos: State<List<PhotosModel>>,
    private val isAnyPhotoSelected: State<Boolean>
) {
    /**
     * Photos and the selection flag are unwrapped here, so this call recomposes when either state
     * changes and the buttons receive their current values.
     */
    @Composable operator fun invoke(thisScope: ColumnScope) {
        // Some names differ across this call: shareLink goes to shareUrl, showDeleteConfirm to
        // showConfirmDialog, and isAnyPhotoSelected to hasSelection.
        QuotePhotosActionButtons(
            photos = photos.value,
            quoteID = quoteID,
            selectedPhotos = selectedPhotos,
            clipboardManager = clipboardManager,
            context = context,
            shareUrl = shareLink,
            showUploadDialog = showUploadDialog,
            hasSelection = isAnyPhotoSelected.value,
            sortButtonColor = sortColor,
            downloadButtonColor = downloadColor,
            shareButtonColor = shareColor,
            selectAllColor = selectAllColor,
            deleteColor = deleteColor,
            showConfirmDialog = showDeleteConfirm,
            navController = navController,
            viewModel = viewModel
        )
    }
}
