/*
 * Supplies the title and body of the avatar card. The body holds no state: it reads three
 * MutableStates the caller owns, using selectedUri to choose what to show and isSaving to gate the
 * button. Its only write sets showImagePicker to true; opening a picker and filling selectedUri
 * happen outside it. Both images load through the passed ImageLoader.
 */
package com.evrevik.portal.ui.profile

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage

/** The avatar card's title. */
@Composable
fun AvatarCardTitle() {
    Text("My Avatar")
}

/**
 * The avatar card's body: the picked image while one waits for upload, else the current avatar,
 * else the user's initials; and the button that opens the image picker, disabled while an upload
 * runs.
 */
@Composable
fun AvatarCardContent(
    imageLoader: ImageLoader,
    avatarUrl: String?,
    initials: String,
    showImagePicker: MutableState<Boolean>,
    selectedUri: MutableState<Uri?>,
    isSaving: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // One modifier serves every branch, so the preview, the avatar and the initials all draw
        // as the same 150 dp circle; images are cropped to fill it.
        val imageModifier = Modifier.size(150.dp).clip(CircleShape)
        val picked = selectedUri.value
        // The first match wins: a picked image outranks the stored avatar, and a null or empty
        // avatarUrl with nothing picked falls through to the initials.
        when {
            picked != null -> AsyncImage(
                model = picked,
                contentDescription = "Selected Photo",
                imageLoader = imageLoader,
                modifier = imageModifier,
                contentScale = ContentScale.Crop
            )
            !avatarUrl.isNullOrEmpty() -> AsyncImage(
                model = avatarUrl,
                contentDescription = "Current Avatar",
                imageLoader = imageLoader,
                modifier = imageModifier,
                contentScale = ContentScale.Crop
            )
            else -> Box(
                modifier = imageModifier.background(MaterialTheme.colorScheme.primary),
                contentAlignment = Alignment.Center
            ) {
                Text(initials, color = MaterialTheme.colorScheme.onPrimary, style = MaterialTheme.typography.headlineLarge)
            }
        }
        // The click only sets the flag; the button is disabled for as long as isSaving.value is
        // true.
        Button(
            onClick = { showImagePicker.value = true },
            enabled = !isSaving.value,
            shape = RoundedCornerShape(4.dp)
        ) {
            Text("Select Photo")
        }
    }
}
