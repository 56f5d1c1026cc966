/*
 * Draws the avatar card's footer as a right-aligned row holding an optional Remove button and an
 * Upload button. Remove only raises removeDialogVisible. Upload hands the picked image to
 * UserViewModel.saveAvatar in a coroutine, then reacts through callbacks. On success, all three
 * upload states are cleared, the user info is refetched and a success toast appears. On error,
 * only the in-progress flag is reset and an error toast appears, so the picked image remains for
 * another try.
 */
package com.evrevik.portal.ui.profile

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The avatar card's footer. Reads and writes state handles it is given, so changes are visible to
 * whoever passed them in; pendingFileUri holds the picked image until it is uploaded.
 */
@Composable
fun AvatarCardFooter(
    coroutineScope: CoroutineScope,
    viewModel: UserViewModel,
    context: Context,
    toastViewModel: ToastViewModel,
    avatarUrl: String?,
    removeDialogVisible: MutableState<Boolean>,
    pendingFileUri: MutableState<Uri?>,
    selectedFileUri: MutableState<Uri?>,
    uploadInProgress: MutableState<Boolean>
) {
        // Upload Button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Remove button (only when there's a current avatar)
            if (!avatarUrl.isNullOrEmpty()) {
                // Tapping this does not delete anything here; it only sets removeDialogVisible to
                // true, so the actual removal depends on whoever reads that flag.
                Button(
                    onClick = { removeDialogVisible.value = true },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.secondary
                    ),
                    shape = RoundedCornerShape(4.dp)
                ) {
                    // The label is a fixed English string rather than a resource.
                    Text("Remove")
                }
                // The 12.dp gap is emitted only together with the Remove button, so without an
                // avatar the Upload button sits alone at the row's end.
                Spacer(modifier = Modifier.width(12.dp))
            }
            // Enabled only when pendingFileUri is set and no upload is running. A tap copies that
            // URI into selectedFileUri and uploads it.
            PrimarySubmitButton(
                text = "Upload",
                onClick = {
                    pendingFileUri.value?.let { uri ->
                        selectedFileUri.value = uri
                        // Setting this before launching makes isEnabled false on the next
                        // recomposition, which blocks a second tap from starting a parallel
                        // upload.
                        uploadInProgress.value = true

                        // The upload runs in the caller's scope, so the click handler returns at
                        // once and the button shows loadingText meanwhile.
                        coroutineScope.launch {
                            // The URI is read again from pendingFileUri at launch time instead of
                            // using the captured uri.
                            viewModel.saveAvatar(
                                context = context,
                                uri = pendingFileUri.value!!,
                                onSuccess = { msg ->
                                    uploadInProgress.value = false
                                    selectedFileUri.value = null
                                    pendingFileUri.value = null

                                    coroutineScope.launch {
                                        // The refresh runs in its own coroutine, so the success
                                        // toast below is shown without waiting for it.
                                        viewModel.fetchUserInfo()
                                    }
                                    toastViewModel.showToast(msg,type = ToastType.Success)
                                },
                                onError = { error ->
                                    uploadInProgress.value = false
                                    toastViewModel.showToast(error,type= ToastType.Error)
                                }
                            )
                        }
                    }
                },
                loadingText = "Uploading...",
                isEnabled = pendingFileUri.value != null && !uploadInProgress.value
            )
        }
}
