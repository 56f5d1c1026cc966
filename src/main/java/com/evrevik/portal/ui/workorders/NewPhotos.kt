/*
 * Shows the photos newly added to a work order so a user can edit each one's title and
 * description, then save them together. NewWorkOrderPhotos starts two loads keyed on the work
 * order ID: the photo list through WorkOrderPhotosViewModel, and the access level, status and type
 * through UserViewModel and the work-order service. A spinner shows while the view model's loading
 * flag is true. NewWorkOrderPhotosContent then builds the header menu from those three values and
 * shows one edit card per photo. Each edit is passed to the view model by photo ID. Save All asks
 * the view model to save, and on success it moves to the regular photos screen.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.NoResults
import com.evrevik.portal.ui.components.PhotoEditCard
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getWorkOrderViewOptions
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderPhotosViewModel

/**
 * Entry screen for a work order's new photos; it owns the header inputs (access level, status,
 * type) and hands them, with the photo view model, to the content once loading ends.
 */
@Composable
fun NewWorkOrderPhotos(
    navController: NavController,
    woID: Int,
    viewModel: WorkOrderPhotosViewModel,
    userViewModel: UserViewModel
) {
    // Remembered so recomposition reuses one service instance instead of building a new one each
    // time.
    val service = remember { RetrofitClient.createService(WorkOrderService::class.java) }
    val loading by viewModel.loading.collectAsState()
    // These start empty and are filled by the second effect; until then the content can render
    // with empty strings.
    var accessLevel by remember { mutableStateOf("") }
    var woStatus by remember { mutableStateOf("") }
    var woType by remember { mutableStateOf("") }

    // Both effects are keyed on woID, so they run side by side and restart if the screen is shown
    // for another work order.
    LaunchedEffect(woID) {
        viewModel.loadNewPhotos(woID)
    }

    // Any exception, such as a network failure, is swallowed and the status and type stay empty. A
    // non-successful response also leaves them unchanged, and a null field becomes an empty
    // string.
    LaunchedEffect(woID) {
        try {
            // The access level arrives through a callback and is written into state whenever that
            // callback fires.
            userViewModel.getAccessLevel { accessLevel = it }
            val summaryResponse = service.getWorkOrderSummary(woID)
            if (summaryResponse.isSuccessful) {
                val summary = summaryResponse.body()
                if (summary != null) {
                    woStatus = summary.status ?: ""
                    woType = summary.type ?: ""
                }
            }
        } catch (_: Exception) {
        }
    }

    // Only the photo loading flag is awaited. The summary and access level can arrive after the
    // content is shown, and the header options then recompute.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "Loading work order photos...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            NewWorkOrderPhotosContent(
                navController = navController,
                woID = woID,
                woStatus = woStatus,
                woType = woType,
                accessLevel = accessLevel,
                photosViewModel = viewModel
            )
        }
    }
}

/**
 * Draws the header menu, the scrolling list of editable photos, the toasts and the Save All
 * button, stacked top to bottom.
 */
@Composable
private fun NewWorkOrderPhotosContent(
    navController: NavController,
    woID: Int,
    woStatus: String,
    woType: String,
    accessLevel: String,
    photosViewModel: WorkOrderPhotosViewModel
) {
    // Obtained from the current ViewModelStoreOwner, so other code asking that owner for a
    // ToastViewModel gets the same instance.
    val toastViewModel: ToastViewModel = viewModel()
    val photos by photosViewModel.photos.collectAsState()
    val scrollState = rememberScrollState()
    // Starts on "Photos" because this screen belongs to the photos section of the menu.
    var selected by remember { mutableStateOf("Photos") }

    // Recomputed on every recomposition, so the menu follows later changes to access level, status
    // or type.
    val options = getWorkOrderViewOptions(accessLevel, woStatus, woType)

    Column(modifier = Modifier.fillMaxSize()) {
        // Picking a menu label maps it to a route. An unknown label yields null, which updates the
        // selection but does not navigate. "Photos" goes to the regular photos route, not back to
        // this new-photos screen.
        HeaderDropdown(
            selectedOption = selected,
            options = options,
            getOptionText = { it },
            onOptionSelected = { newOption ->
                selected = newOption
                val route = when (newOption) {
                    "Photos" -> RouteBuilder.workOrderPhotos(woID.toString())
                    "Details" -> RouteBuilder.workOrderDetails(woID.toString())
                    "Tech List" -> RouteBuilder.workOrderTechList(woID.toString())
                    "Scope of Work" -> RouteBuilder.workOrderSow(woID.toString())
                    "Edit" -> RouteBuilder.workOrderEdit(woID.toString())
                    "View" -> RouteBuilder.workOrderView(woID.toString())
                    "Notes" -> RouteBuilder.workOrderNotes(woID.toString())
                    "Attachments" -> RouteBuilder.workOrderAttachments(woID.toString())
                    else -> null
                }
                route?.let { navController.navigate(it) }
            },
            modifier = Modifier.fillMaxWidth()
        )

        // weight(1f) gives the list all leftover height, so the toast host and Save All button
        // stay below it instead of scrolling away.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp)
                .verticalScroll(scrollState)
        ) {
            // Returning from the Column lambda skips the card. The Save All button is hidden
            // separately by the isNotEmpty check further down.
            if (photos.isEmpty()) {
                NoResults("No new photos found.")
                return@Column
            }

            // For example, three photos on work order 1042 give the header "(3) Photos for WO#
            // 1042".
            StandardCard(
                header = {
                    Text(
                        text = "(${photos.size}) Photos for WO# $woID",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp, bottom = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    photos.forEach { photo ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Title and description edits go to the view model by photoID, so the
                            // card shows whatever text the view model holds for that photo.
                            PhotoEditCard(
                                photo = photo,
                                onTitleChange = { newTitle ->
                                    photosViewModel.updatePhotoTitle(photo.photoID, newTitle)
                                },
                                onDescriptionChange = { newDescription ->
                                    photosViewModel.updatePhotoDescription(photo.photoID, newDescription)
                                },
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }
                }
            }
        }

        // Sits between the list and the button, so toasts appear just above Save All.
        ToastHost(
            toasts = toastViewModel.toasts,
            onDismiss = { toastViewModel.dismissToast(it) }
        )

        if (photos.isNotEmpty()) {
            // Remembered inside the if block, so when the list becomes empty this state is dropped
            // and starts again as false.
            var saving by remember { mutableStateOf(false) }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // saving is set before the call and cleared in the callback, so the button shows
                // "Saving..." until the view model reports success or failure.
                PrimarySubmitButton(
                    text = "Save All",
                    onClick = {
                        saving = true
                        photosViewModel.saveAllPhotoEdits(woID) { success, message ->
                            saving = false
                            if (success) {
                                toastViewModel.showToast(message, ToastType.Success)
                                navController.navigate(RouteBuilder.workOrderPhotos(woID.toString())) {
                                    // Removing the new-photos entry (inclusive) means Back from
                                    // the photos screen does not return here. launchSingleTop
                                    // stops a second photos screen being stacked on an identical
                                    // one.
                                    popUpTo(RouteBuilder.workOrderNewPhotos(woID.toString())) { inclusive = true }
                                    launchSingleTop = true
                                }
                            } else {
                                // On failure the user stays on this screen and sees the message,
                                // so they can press Save All again.
                                toastViewModel.showToast(message, ToastType.Error)
                            }
                        }
                    },
                    loading = saving,
                    loadingText = "Saving..."
                )
            }
        }
    }
}
