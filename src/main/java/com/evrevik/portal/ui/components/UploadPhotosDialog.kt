/*
 * Shows a dialog that collects photos from the camera or a multi-image picker into a pending list
 * so they can be uploaded for one item. Each option also accepts alternative parameter names,
 * which are merged into one value before anything else runs. The pending list, uploading flag,
 * per-photo progress map and redirect flag are remembered state passed to
 * UploadPhotosDialogContent together with the merged upload function. Both the camera result and
 * the picker add to the same pending list and close the picker. createImageUri makes the cache
 * file the camera writes to, and getImageDisplayName reads a content Uri's display name.
 */
package com.evrevik.portal.ui.components

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Dialog
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import java.io.File

/**
 * The screens show the dialog with showDialog or visible, name itemType entityType or parentType,
 * itemID entityId or parentId, the upload onUpload or onUploadSelected, redirectTo entityRoute or
 * viewPhotosRoute, and onDismiss onDismissRequest.
 */
@Composable
    fun UploadPhotosDialog(
    isVisible: Boolean = false,
    onDismiss: (() -> Unit)? = null,
    itemType: String = "", // "WorkOrder" or "Quote"
    itemID: Int = 0,
    context: Context,
    uploadFunction: (suspend (Uri, String, Int) -> Boolean)? = null, // Upload function must return success/failure
    onUploadComplete: () -> Unit, // Callback after the uploads finish
    redirectTo: String? = null,
    navController: NavController,
    showDialog: Boolean = false,
    visible: Boolean = false,
    onDismissRequest: (() -> Unit)? = null,
    entityType: String? = null,
    parentType: String? = null,
    entityId: Int? = null,
    parentId: Int? = null,
    onUpload: (suspend (Uri, String, Int) -> Boolean)? = null,
    onUploadSelected: (suspend (Uri, String, Int) -> Boolean)? = null,
    entityRoute: String? = null,
    viewPhotosRoute: String? = null,
) {
    // The dialog is visible if any one of the three flags is true.
    @Suppress("NAME_SHADOWING")
    val isVisible = isVisible || showDialog || visible
    @Suppress("NAME_SHADOWING")
    val onDismiss = onDismiss ?: onDismissRequest ?: {}
    // The aliases take priority over the main parameter here: entityType wins over parentType, and
    // parentType wins over the itemType default; itemID is merged the same way.
    @Suppress("NAME_SHADOWING")
    val itemType = entityType ?: parentType ?: itemType
    @Suppress("NAME_SHADOWING")
    val itemID = entityId ?: parentId ?: itemID
    // If no upload function is given under any name, every upload reports failure by returning
    // false.
    @Suppress("NAME_SHADOWING")
    val uploadFunction: suspend (Uri, String, Int) -> Boolean =
        uploadFunction ?: onUpload ?: onUploadSelected ?: { _, _, _ -> false }
    @Suppress("NAME_SHADOWING")
    val redirectTo = redirectTo ?: entityRoute ?: viewPhotosRoute
    // This returns before any remember call, so hiding the dialog discards the pending list,
    // progress and flags, and reopening it starts empty.
    if (!isVisible) return

    val pendingPhotos = remember { mutableStateListOf<Uri>() }
    val isUploading = remember { mutableStateOf(false) }
    val redirectAfterUpload = remember { mutableStateOf(false) }
    val fileProgress = remember { mutableStateMapOf<Uri, Int>() }
    val showMultiPicker = remember { mutableStateOf(false) }

    val capturedUri = remember { mutableStateOf<Uri?>(null) } // Uri of the photo being taken by the camera

    // A photo is added only when the camera reports success; a cancelled capture leaves the list
    // unchanged.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success && capturedUri.value != null) {
            pendingPhotos.add(capturedUri.value!!)
            showMultiPicker.value = false
        }
    }

    Dialog(onDismissRequest = onDismiss) {
        // The camera lambda creates a fresh cache Uri before each launch, so every capture goes to
        // its own file.
        UploadPhotosDialogContent(
            pendingPhotos, isUploading,
            { capturedUri.value = createImageUri(context); launcher.launch(capturedUri.value!!) },
            showMultiPicker, fileProgress, context, redirectAfterUpload, onDismiss,
            uploadFunction, itemType, itemID, onUploadComplete, redirectTo, navController
        )
    }

    MultiImagePickerDialog(
        isVisible = showMultiPicker.value,
        onDismiss = { showMultiPicker.value = false },
        onImagesSelected = { selectedImages ->
            pendingPhotos.addAll(selectedImages)
            showMultiPicker.value = false
        }
    )
}

// ✅ Get Image Name
internal fun getImageDisplayName(context: Context, uri: Uri): String {
    // The query has no projection, and a null cursor falls through to "Unknown".
    val cursor = context.contentResolver.query(uri, null, null, null, null)
    cursor?.let {
        val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        var name = "Unknown"
        if (it.moveToFirst()) {
            name = it.getString(nameIndex)
        }
        // The cursor is closed before returning, on both the found and the empty-result paths.
        it.close()
        return name
    }
    return "Unknown"
}

// ✅ Create a temporary file for the camera
private fun createImageUri(context: Context): Uri {
    // The millisecond timestamp keeps the file names of separate captures distinct.
    val file = File(context.cacheDir, "captured_photo_${System.currentTimeMillis()}.jpg")
    // The authority must match a FileProvider declared as packageName plus ".fileprovider", with a
    // path that covers the cache directory.
    return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
}
