/*
 * Lets a user reorder a work order's photos by long-press dragging them in a three-column grid,
 * and saves the new order. SortWorkOrderPhotos asks the view model to load the photos and
 * separately fetches the access level and the work order summary, showing a spinner while the view
 * model reports loading. SortWorkOrderPhotosContent copies the view model's photos into a local
 * list, and drag moves rearrange that list. When a drag ends, a snapshot of the list goes through
 * savePhotoOrder, which numbers the photos from 1 and passes them to the view model. A header
 * dropdown navigates to the other work order views.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evrevik.portal.models.PhotoOrderUpdate
import com.evrevik.portal.models.PhotosModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.NoResults
import com.evrevik.portal.ui.components.SortablePhotoCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.shared.getWorkOrderViewOptions
import com.evrevik.portal.utils.move
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderPhotosViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.burnoutcrew.reorderable.ReorderableItem
import org.burnoutcrew.reorderable.detectReorderAfterLongPress
import org.burnoutcrew.reorderable.rememberReorderableLazyGridState
import org.burnoutcrew.reorderable.reorderable

/**
 * Entry composable: starts loading for woID, collects the status, type and access level that the
 * dropdown options need, and shows either the loading indicator or the sortable content.
 */
@Composable
fun SortWorkOrderPhotos(
    navController: NavController,
    woID: Int,
    viewModel: WorkOrderPhotosViewModel,
    userViewModel: UserViewModel
) {

    // Remembered so the Retrofit service is built once and not on every recomposition.
    val service: WorkOrderService =  remember { RetrofitClient.createService(WorkOrderService::class.java)  }
    // These three stay empty strings until their requests finish, so the dropdown options are
    // first computed from empty values.
    var accessLevel by remember { mutableStateOf("") }
    var woStatus by remember { mutableStateOf("") }
    var woType by remember { mutableStateOf("") }
    val loading by viewModel.loading.collectAsState()

    // Keyed on woID, so the photo load runs again only when a different work order is shown.
    LaunchedEffect(woID) {
        viewModel.loadNonPagedPhotos(woID)
    }

    // Any exception from the access level call or the summary request is swallowed, and the values
    // simply stay empty.
    LaunchedEffect(woID) {
        try {
            userViewModel.getAccessLevel {
                accessLevel = it
            }
            val response = service.getWorkOrderSummary(woID)
            if (response.isSuccessful) {
                response.body()?.let {
                    // A null status or type from the summary becomes an empty string, because the
                    // dropdown helper takes non-null strings.
                    woStatus = it.status ?: ""
                    woType = it.type ?: ""
                }
            }
        }
        catch (_: Exception ) {

        }
    }

    // Fades between the spinner and the content each time the view model's loading flag flips.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Loading work order photos...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            SortWorkOrderPhotosContent(
                navController = navController,
                woID = woID,
                woStatus = woStatus,
                woType = woType,
                accessLevel = accessLevel,
                model = viewModel,
            )
        }
    }
}

@Composable
private fun SortWorkOrderPhotosContent(
    navController: NavController,
    woID: Int,
    woStatus: String ,
    woType: String,
    accessLevel: String,
    model: WorkOrderPhotosViewModel,
) {

    val photos by model.photos.collectAsState()
    // Local copy that drag moves mutate directly, so the grid updates without waiting on the view
    // model; it is refilled whenever photos emits.
    val list = remember { mutableStateListOf<PhotosModel>() }
    val noResults by model.noResults.collectAsState()
    // Starts on "Photos" because this screen sits under the photos view; the callback records any
    // choice, but only the listed labels navigate.
    var selectedOption by remember { mutableStateOf("Photos") }

    val onHeaderDropdownChange: (String) -> Unit = {  newValue ->
        selectedOption = newValue

        when( newValue ) {
            "Photos" -> navController.navigate(RouteBuilder.workOrderPhotos(woID.toString()))
            "Details" -> navController.navigate(RouteBuilder.workOrderDetails(woID.toString()))
            "Tech List" -> navController.navigate(RouteBuilder.workOrderTechList(woID.toString()))
            "Scope of Work" ->navController.navigate(RouteBuilder.workOrderSow(woID.toString()))
            "Edit" -> navController.navigate(RouteBuilder.workOrderEdit(woID.toString()))
            "View" -> navController.navigate(RouteBuilder.workOrderView(woID.toString()))
            "Notes" -> navController.navigate(RouteBuilder.workOrderNotes(woID.toString()))
            "Attachments" -> navController.navigate(RouteBuilder.workOrderAttachments(woID.toString()))
        }
    }

    val scope = rememberCoroutineScope()
    val cardHeight = 140.dp

    // onMove shifts an item from one grid index to another in the local list; onDragEnd saves only
    // after the drop, not on each move.
    val state = rememberReorderableLazyGridState(
        onMove = { from, to ->
            move(list, from.index, to.index)
        },
        onDragEnd = { _, _ ->
            val snapshot = list.toList()
            scope.launch(Dispatchers.IO) {
                savePhotoOrder(snapshot, model)
            }
        }
    )

    // Each new photos emission replaces the local order, including one that was reordered but not
    // yet reloaded.
    LaunchedEffect(photos) {
        list.clear()
        list.addAll(photos)
    }

    Column(
        modifier = Modifier
            .fillMaxSize(),
        horizontalAlignment = Alignment.Start,
    ) {
        HeaderDropdown(
            selectedOption = selectedOption,
            options = getWorkOrderViewOptions(accessLevel = accessLevel, woStatus=woStatus, woType = woType),
            labelProvider = { it },
            onValueExposed = onHeaderDropdownChange,
            modifier = Modifier.fillMaxWidth()
        )

        StandardCard(
            header = { Text("(${photos.size}) Photos for WO# $woID", fontSize = 16.sp, fontWeight = FontWeight.Medium) },
        ) {
           if (noResults) {
                NoResults("No photos found.")
            } else {
                // Long-press starts a drag, so a short press or a scroll does not reorder
                // anything.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier
                        .weight(1f)
                        .padding(8.dp)
                        .reorderable(state)
                        .detectReorderAfterLongPress(state),
                    state = state.gridState,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // photoID is the key for both the grid item and the reorderable item, which
                    // keeps each card's identity during moves; the grid requires these keys to be
                    // unique.
                    items(list, key = { it.photoID }) { photo ->
                        ReorderableItem(state, key = photo.photoID) { isDragging ->
                            SortablePhotoCard(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(cardHeight)
                                    .padding(4.dp),
                                photo = photo,
                                isDragging = isDragging
                            )
                        }
                    }
                }
            }

        }
    }

}

/**
 * Turns list positions into 1-based order numbers, e.g. photos with IDs 7, 3 and 9 in that order
 * become (7, 1), (3, 2) and (9, 3); an empty list gives an empty update.
 */
private fun savePhotoOrder(
    photoList: List<PhotosModel>,
    viewModel: WorkOrderPhotosViewModel,
) {
    val ordered = photoList.mapIndexed { index, photo ->
        PhotoOrderUpdate(photoID = photo.photoID, orderNumber = index + 1)
    }
    viewModel.updatePhotoOrder(ordered)

}
