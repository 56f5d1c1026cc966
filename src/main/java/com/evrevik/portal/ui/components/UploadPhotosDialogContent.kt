/*
 * Builds the body of a photo-upload dialog as a full-width card with a localized title, a content
 * slot and an actions slot. The same state objects (selected URIs, uploading flag, per-file
 * progress map and redirect flag) go to both UploadPhotosCardContent and UploadActionsContent, so
 * a change one makes through Compose snapshot state is seen by the other on recomposition. Upload
 * work, completion and navigation run only through the callbacks and NavController passed in.
 */
package com.evrevik.portal.ui.components

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.evrevik.portal.R

/**
 * Keeps no state of its own; the caller owns every parameter, and this function only splits them
 * between the card's content and actions slots.
 */
@Composable
internal fun UploadPhotosDialogContent(
    fileUris: SnapshotStateList<Uri>,
    isUploading: MutableState<Boolean>,
    takePhoto: () -> Unit,
    showImagePicker: MutableState<Boolean>,
    fileProgress: SnapshotStateMap<Uri, Int>,
    context: Context,
    redirectAfterUpload: MutableState<Boolean>,
    onDismiss: () -> Unit,
    uploadFunction: suspend (Uri, String, Int) -> Boolean,
    itemType: String,
    itemID: Int,
    onUploadComplete: () -> Unit,
    redirectTo: String?,
    navController: NavController
    ) {
    Box(modifier = Modifier.fillMaxWidth()) { // Full width container
        // The actions slot builds a new UploadActionsContent each time it recomposes, then calls
        // its Content() within that instance's scope through with.
        StandardCard(
            header = { // Title for the card
                Text(stringResource(R.string.upload_photos))
            },
            content = {
                UploadPhotosCardContent(
                    fileUris, isUploading, takePhoto, showImagePicker, fileProgress, context, redirectAfterUpload,
                )
            },
            actions = {
                with(UploadActionsContent(
                    onDismiss, uploadFunction, itemType, itemID, onUploadComplete, redirectTo, navController, fileUris, isUploading, fileProgress, redirectAfterUpload,
                )) { Content() }
            },
        )
    }
}
