/*
 * Fills a caller's card column with upload controls, working only through state objects the caller
 * owns. It writes showImagePicker and redirectAfterUpload and reads isUploading, fileUris and
 * fileProgress, which the upload code updates. As an extension on ColumnScope it must be called
 * inside a Column, and its children join that column directly.
 */
package com.evrevik.portal.ui.components

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The body of the photo upload card: Take Photo (takePhoto) and Choose Photos (opens the picker
 * through showImagePicker), both off while uploading; the queued photos with their progress; and
 * whether to go to the photos after the upload (redirectAfterUpload).
 */
@Composable
internal fun ColumnScope.UploadPhotosCardContent(
    fileUris: SnapshotStateList<Uri>,
    isUploading: MutableState<Boolean>,
    takePhoto: () -> Unit,
    showImagePicker: MutableState<Boolean>,
    fileProgress: SnapshotStateMap<Uri, Int>,
    context: Context,
    redirectAfterUpload: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Both buttons read isUploading.value on each recomposition, so they turn back on as soon
        // as the caller sets it to false.
        Button(onClick = takePhoto, enabled = !isUploading.value, shape = RoundedCornerShape(4.dp)) {
            Text("Take Photo")
        }
        // The button only sets the flag; the picker opens wherever the caller watches
        // showImagePicker.
        Button(
            onClick = { showImagePicker.value = true },
            enabled = !isUploading.value,
            shape = RoundedCornerShape(4.dp)
        ) {
            Text("Choose Photos")
        }
    }
    Spacer(Modifier.height(12.dp))
    // Shows one name and one bar for each queued URI, in list order; getImageDisplayName looks up
    // the name through context.
    fileUris.forEach { uri ->
        Text(text = getImageDisplayName(context, uri))
        // fileProgress holds percentages from 0 to 100, and a URI with no entry reads as 0, so 45
        // fills 0.45 of the bar.
        LinearProgressIndicator(
            progress = { (fileProgress[uri] ?: 0) / 100f },
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(8.dp))
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The box writes straight to the caller's state and is locked while an upload runs.
        Checkbox(
            checked = redirectAfterUpload.value,
            onCheckedChange = { redirectAfterUpload.value = it },
            enabled = !isUploading.value
        )
        Text("View photos after upload")
    }
}
