package com.evrevik.portal.ui.components

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/**
 * Opens the system's image picker while shown. A picked image goes to onImagePicked, and onDismiss
 * follows in every case, picked or cancelled; only the caller hides it. The screens show it with
 * isVisible and name the callback onImageSelected.
 */
@Composable
fun SingleImagePickerDialog(
    show: Boolean = false,
    onDismiss: () -> Unit,
    onImagePicked: ((Uri) -> Unit)? = null,
    isVisible: Boolean = false,
    onImageSelected: ((Uri) -> Unit)? = null,
) {
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) (onImagePicked ?: onImageSelected)?.invoke(uri)
        onDismiss()
    }
    val visible = show || isVisible
    LaunchedEffect(visible) {
        if (visible) launcher.launch("image/*")
    }
}

/**
 * The same for several images: the picked ones go to onImagesSelected; a cancelled pick, which
 * returns none, calls onDismiss.
 */
@Composable
fun MultiImagePickerDialog(
    isVisible: Boolean,
    onDismiss: () -> Unit,
    onImagesSelected: (List<Uri>) -> Unit
) {
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) onImagesSelected(uris) else onDismiss()
    }
    LaunchedEffect(isVisible) {
        if (isVisible) launcher.launch("image/*")
    }
}
