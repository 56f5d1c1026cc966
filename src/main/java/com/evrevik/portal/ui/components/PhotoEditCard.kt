/*
 * Shows one photo, loaded asynchronously from its URL, above two text fields for its title and
 * description. The card keeps no state of its own: each keystroke goes out through the two
 * callbacks, and the fields change only when the caller passes back an updated photo.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.evrevik.portal.models.PhotosModel

@Composable
fun PhotoEditCard(
    photo: PhotosModel,
    onTitleChange: (String) -> Unit,
    onDescriptionChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier gets 8 dp of padding added, so the caller decides the card's outer
    // size and placement.
    Column(modifier.padding(8.dp)) {
        Image(
            painter = rememberAsyncImagePainter(photo.photoUrl),
            contentDescription = "Photo",
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp)
        )
        Spacer(Modifier.height(12.dp))
        // A null title shows as an empty field, and the single-line limit keeps the title on one
        // row.
        FloatingLabeledTextField(
            modifier = Modifier.fillMaxWidth(),
            value = photo.title ?: "",
            onValueChange = onTitleChange,
            label = "Title",
            placeholder = "Enter photo title",
            maxLines = 1
        )
        Spacer(Modifier.height(12.dp))
        // The description field is at least 160 dp tall and shows up to 8 lines; a null
        // description also shows as an empty field.
        FloatingLabeledTextField(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 160.dp),
            value = photo.description ?: "",
            onValueChange = onDescriptionChange,
            label = "Description",
            placeholder = "Enter photo description",
            maxLines = 8
        )
    }
}
