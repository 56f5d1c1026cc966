/*
 * Shows a profile screen for viewing and changing the user's avatar. EditAvatar loads the current
 * user by the id from TokenManager, shows a spinner while the view model reports loading, an error
 * text when no user is present, and otherwise hands off to EditAvatarContent. EditAvatarContent
 * holds the screen's remembered state, such as the picked image, the saving flag and dialog
 * visibility, and passes these MutableState holders to the card's content and footer so they share
 * the same values. Removal goes through the view model's deleteAvatar, and its results are shown
 * as toasts.
 */
package com.evrevik.portal.ui.profile

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.ImageLoader
import com.evrevik.portal.models.UserModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.RequestImagePermissions
import com.evrevik.portal.ui.components.SingleImagePickerDialog
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import okhttp3.OkHttpClient

@Composable
fun EditAvatar(navController: NavController, viewModel: UserViewModel) {
    // Read through .value at composition time, unlike loading, which is collected as state.
    val user: UserModel? = viewModel.currentUser.value
    val loading by viewModel.loading.collectAsState()

    // Keyed on Unit, so it runs once when EditAvatar enters composition, not on every
    // recomposition; a null id skips the fetch entirely.
    LaunchedEffect(Unit) {
        try {
            val userId: Int? = TokenManager.getUserId()
            userId?.let { id ->
                viewModel.getUser(id)
            }
        } catch (e: Exception) {
            // Failures are ignored; the screen falls back to the empty state
        }
    }

    when {
        // Loading is checked before the null user, so a fetch in progress shows the spinner rather
        // than the error text.
        loading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }

        user == null -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Account not found or failed to load", color = Color.Red)
        }

        else -> EditAvatarContent(navController, viewModel)
    }
}

@Composable
fun EditAvatarContent(navController: NavController, viewModel: UserViewModel) {
    val toastViewModel: ToastViewModel = viewModel()

    val avatarUrl by viewModel.avatarUrl.collectAsState()
    val initials by viewModel.initials.collectAsState()

    // Starts at "My Avatar" so the header shows this screen's own section as selected.
    val selectedOption = remember { mutableStateOf("My Avatar") }
    val showImagePicker = remember { mutableStateOf(false) }
    val pendingUri = remember { mutableStateOf<Uri?>(null) }
    val selectedUri = remember { mutableStateOf<Uri?>(null) }
    val isSaving = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    // Runs once per entry into this composable; avatarUrl and initials are collected flows, so
    // they update when the fetch delivers.
    LaunchedEffect(Unit) {
        viewModel.fetchUserInfo()
    }

    RequestImagePermissions()

    val context = LocalContext.current
    // Remembered without keys, so one ImageLoader is built and reused for as long as this
    // composable stays in composition, rather than rebuilt on each recomposition.
    val imageLoader = remember {
        ImageLoader.Builder(context)
            .okHttpClient {
                OkHttpClient.Builder()
                    .build()
            }
            .build()
    }

    val scope = rememberCoroutineScope()
    // These strings must match the when branches in onOptionSelected exactly; a name with no
    // matching branch only updates selectedOption.
    val sections = listOf("My Account", "My Address", "Security", "My Email Address", "My Avatar", "Preferences")

    Column(modifier = Modifier.fillMaxSize()) {
        HeaderDropdown(
            options = sections,
            selectedOption = selectedOption.value,
            optionToString = { it },
            onOptionSelected = {
                selectedOption.value = it
                when (it) {
                    "My Account" -> navController.navigate(RouteBuilder.account())
                    "My Address" -> navController.navigate(RouteBuilder.address())
                    "Preferences" -> navController.navigate(RouteBuilder.preferences())
                    "My Avatar" -> RouteBuilder.avatar()
                    "Security" -> navController.navigate(RouteBuilder.security())
                    "My Email Address" -> navController.navigate(RouteBuilder.changeEmail())
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
        ) {
            // The content and footer receive the same selectedUri and isSaving holders, so a Uri
            // stored by the picker dialog below is visible to the footer's actions.
            StandardCard(
                title = { AvatarCardTitle() },
                content = { AvatarCardContent(imageLoader, avatarUrl, initials, showImagePicker, selectedUri, isSaving) },
                actionButton = { AvatarCardFooter(scope, viewModel, context, toastViewModel, avatarUrl, showDeleteDialog, selectedUri, pendingUri, isSaving) }
            )
        }
    }
    // Composed outside the Column; the flag is cleared before deleteAvatar is called, so the
    // dialog closes whether the removal succeeds or fails.
    DeleteConfirmDialog(
        show = showDeleteDialog.value,
        title = "Remove Photo",
        message = "Are you sure you want to remove your profile photo?",
        onDismiss = { showDeleteDialog.value = false },
        onConfirm = {
            showDeleteDialog.value = false
            viewModel.deleteAvatar(
                onSuccess = { successMessage ->
                    toastViewModel.showToast(successMessage, ToastType.Success)
                },
                onError = { errorMessage ->
                    toastViewModel.showToast(errorMessage, ToastType.Error)
                }
            )
        }
    )
    // A picked image is only recorded in selectedUri here; anything done with it happens in the
    // card composables that share that holder.
    SingleImagePickerDialog(
        isVisible = showImagePicker.value,
        onDismiss = { showImagePicker.value = false },
        onImagePicked = { uri ->
            selectedUri.value = uri
        }
    )
    // Displays the toasts queued by the showToast calls above; onDismiss passes the dismissed
    // toast back to the view model to remove it.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}
