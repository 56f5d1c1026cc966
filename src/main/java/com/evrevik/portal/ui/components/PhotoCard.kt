/*
 * Shows a PhotosModel as a card in two ways: PhotoCard with the image, a title and controls, and
 * SortablePhotoCard with the image alone, styled by its drag state. Both load photo.photoUrl
 * asynchronously through Coil's rememberAsyncImagePainter and crop it to fill. Neither keeps
 * state: the caller supplies selection and drag state and receives edit, delete and selection
 * events.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.evrevik.portal.models.PhotosModel
import com.evrevik.portal.ui.theme.AppThemes

/**
 * A photo of a work order or quote with its title, a box that selects it, and Edit and Delete.
 * The screens name the selection checked or isSelected and its change onCheckedChange or
 * onSelectionChanged.
 */
@Composable
fun PhotoCard(
    photo: PhotosModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
    checked: Boolean = false,
    isSelected: Boolean = false,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    onSelectionChanged: ((Boolean) -> Unit)? = null,
) {
    // The padding is chained after the caller's modifier, so it adds 4dp around the card on top of
    // whatever the caller sets.
    Card(
        modifier = modifier.padding(4.dp),
        shape = RoundedCornerShape(8.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column {
            // aspectRatio(1f) on full width makes the image square whatever the photo's
            // proportions, and Crop fills that square by trimming the edges.
            Image(
                painter = rememberAsyncImagePainter(photo.photoUrl),
                contentDescription = photo.title ?: "Photo",
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().aspectRatio(1f)
            )
            // One line with an ellipsis keeps every card the same height in a grid; a null title
            // still leaves an empty one-line row.
            Text(
                text = photo.title ?: "",
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The box is checked if either flag is true, and the first non-null callback
                // handles taps; with neither callback the box still takes taps but never changes,
                // because its state comes only from the caller.
                Checkbox(
                    checked = checked || isSelected,
                    onCheckedChange = onCheckedChange ?: onSelectionChanged ?: {}
                )
                // The weighted spacer takes all free width, pushing Edit and Delete to the end of
                // the row.
                Spacer(Modifier.weight(1f))
                // The 32dp size keeps both icon buttons compact in the narrow row.
                IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Filled.Edit, contentDescription = "Edit Photo", tint = MaterialTheme.colorScheme.primary)
                }
                IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Filled.Delete, contentDescription = "Delete Photo", tint = AppThemes.delete)
                }
            }
        }
    }
}

/**
 * A photo in the sort grid; the one being dragged is raised and outlined.
 */
@Composable
fun SortablePhotoCard(photo: PhotosModel, isDragging: Boolean, modifier: Modifier = Modifier) {
    // While dragging, the card rises from 2dp to 12dp elevation and gets a 2dp primary-colour
    // border; otherwise it has no border.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isDragging) 12.dp else 2.dp),
        border = if (isDragging) androidx.compose.foundation.BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null
    ) {
        // fillMaxSize lets the image fill whatever size the caller's modifier gives the card.
        Image(
            painter = rememberAsyncImagePainter(photo.photoUrl),
            contentDescription = photo.title ?: "Photo",
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )
    }
}
