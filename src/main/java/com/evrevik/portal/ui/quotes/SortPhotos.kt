/*
 * Shows a quote's photos in a three-column grid that the user can reorder by long-press dragging,
 * and saves the new order after each drag. SortQuotePhotos starts the photo load and fetches the
 * access level and quote status. While the view model's loading flag is true it shows a spinner,
 * then hands off to SortQuotePhotosContent. The content keeps a local, mutable copy of the view
 * model's photo list, which drags rearrange in memory and which is replaced whenever the view
 * model emits a new list. When a drag ends, a snapshot of that copy goes to savePhotoOrder on an
 * IO coroutine, which numbers the photos from 1 in their current order.
 */
package com.evrevik.portal.ui.quotes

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
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.NoResults
import com.evrevik.portal.ui.components.SortablePhotoCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.shared.getQuoteViewOptions
import com.evrevik.portal.utils.move
import com.evrevik.portal.viewmodels.QuotePhotosViewModel
import com.evrevik.portal.viewmodels.UserViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.burnoutcrew.reorderable.detectReorderAfterLongPress
import org.burnoutcrew.reorderable.reorderable
import org.burnoutcrew.reorderable.ReorderableItem
import org.burnoutcrew.reorderable.rememberReorderableLazyGridState

/**
 * Both effects below are keyed on quoteID, so they run again only when the quote changes, not on
 * every recomposition.
 */
@Composable
fun SortQuotePhotos(navController: NavController, quoteID: Int, viewModel: QuotePhotosViewModel, userViewModel: UserViewModel) {

    // remember keeps one service instance across recompositions.
    val service = remember { RetrofitClient.createService(QuoteService::class.java) }
    // Both values start empty and keep their last value if a lookup fails; they decide which
    // header options getQuoteViewOptions returns.
    var accessLevel by remember { mutableStateOf("") }
    var quoteStatus by remember { mutableStateOf("") }

    val loading by viewModel.loading.collectAsState()

    // The view model publishes the results through the loading, photos and noResults flows that
    // this file collects.
    LaunchedEffect(quoteID) {
        viewModel.loadNonPagedPhotos(quoteID)
    }

    //CALL API QUOTE SUMMARY PASSING IN QUOTE ID TO GET STATUS
    LaunchedEffect(quoteID) {
        // The access level is set through the callback given to getAccessLevel; any exception
        // thrown in this block leaves both values as they were.
        try {
            // *****SET USER'S ACCESS LEVEL*****
            userViewModel.getAccessLevel { level ->
                accessLevel = level
            }
            // *****SET QUOTE STATUS*****
            val response = service.getQuoteSummary(
                quoteID
            )
            // A failed response or a null body leaves quoteStatus unchanged, and orEmpty turns a
            // null status into an empty string.
            if (response.isSuccessful) {
                val quoteSummary = response.body()
                if (quoteSummary != null) {
                    quoteStatus = quoteSummary.status.orEmpty()
                }
            }
        } catch (e: Exception) {
            // Keep the default values if the request fails
        }
    }

    // Crossfade animates between the spinner and the content each time loading flips.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Loading quote photos...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // Status and access level are passed as plain values, so the header options update
            // once the summary effect sets them.
            SortQuotePhotosContent(navController, quoteID, quoteStatus, accessLevel, viewModel)
        }
    }
}

@Composable
private fun SortQuotePhotosContent(navController: NavController, quoteID: Int, quoteStatus: String, accessLevel: String, viewModel: QuotePhotosViewModel) {

    val photoList by viewModel.photos.collectAsState()
    // The reorder library needs a mutable list to rearrange during a drag, and a snapshot-state
    // list also recomposes the grid on each move.
    val photos = remember { mutableStateListOf<PhotosModel>() }
    val noResults by viewModel.noResults.collectAsState()
    val cardHeight = 140.dp

    //HEADER DROPDOWN VARIABLES
    var selectedOption by remember { mutableStateOf("Photos") }

    // Save coroutines are launched from this composition-bound scope, so they are cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // onMove may fire many times in one drag, moving only the local list; onDragEnd copies the
    // list with toList so later moves cannot change what is saved.
    val reorderableState = rememberReorderableLazyGridState(
        onMove = { from, to ->
            // Move item in-memory
            photos.move(from.index, to.index)
        },
        onDragEnd = { _, _ ->
            // Now that dragging is complete, save in background
            val snapshot = photos.toList()
            scope.launch(Dispatchers.IO) {
                // One save runs per finished drag, carrying the full order rather than just the
                // moved photo.
                savePhotoOrder(snapshot, viewModel)
            }
        }
    )

    //SYNC LIVE LIST WHEN VIEWMODEL EMITS
    LaunchedEffect(photoList) {
        // A new emission replaces the local order entirely, so an unsaved arrangement is
        // overwritten whenever the view model emits.
        photos.clear()
        photos.addAll(photoList)
    }

    // An option that matches none of the cases only changes selectedOption and does not navigate.
    Column(modifier = Modifier.fillMaxSize()) {
        // *****HEADER*****
        HeaderDropdown(
            selected = selectedOption,
            options = getQuoteViewOptions(accessLevel, quoteStatus),
            optionLabel = { it },
            onOptionSelected = { option ->
                selectedOption = option
                when (option) {
                    "Photos" -> { navController.navigate(RouteBuilder.quotePhotos(quoteID.toString())) }
                    "Details" -> { navController.navigate(RouteBuilder.quoteDetails(quoteID.toString())) }
                    "Tech List" -> { navController.navigate(RouteBuilder.quoteTechList(quoteID.toString())) }
                    "Scope of Work" -> { navController.navigate(RouteBuilder.quoteSow(quoteID.toString())) }
                    "Edit" -> { navController.navigate(RouteBuilder.quoteEdit(quoteID.toString())) }
                    "View" -> { navController.navigate(RouteBuilder.quoteView(quoteID.toString())) }
                    "Notes" -> { navController.navigate(RouteBuilder.quoteNotes(quoteID.toString())) }
                    "Attachments" -> { navController.navigate(RouteBuilder.quoteAttachments(quoteID.toString())) }
                }
            },
            modifier = Modifier.fillMaxWidth()
        )
        // The count comes from the view model's list, not the local copy; both have the same size
        // once the sync effect has run.
        StandardCard(
            title = {
                Text(text = "(${photoList.size}) Photos for Quote# $quoteID", fontSize = 16.sp, fontWeight = FontWeight.Medium)
            },
            content = {
                if (noResults) {
                    // When noResults is true, the grid is not composed, so no dragging or saving
                    // can happen.
                    NoResults("No photos found.")
                } else {
                    // The grid must use reorderableState.gridState so the library can map drag
                    // positions to items. Dragging starts only after a long press, so taps and
                    // scrolling still reach the grid.
                    LazyVerticalGrid(
                        state = reorderableState.gridState,
                        columns = GridCells.Fixed(3),
                        modifier = Modifier
                            .weight(1f)
                            .padding(8.dp)
                            .reorderable(reorderableState)
                            .detectReorderAfterLongPress(reorderableState),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Items are keyed by photoID, and ReorderableItem uses the same key, so a
                        // card keeps its identity while it moves; lazy grid keys must be unique,
                        // so duplicate photoIDs would fail.
                        items(photos, key = {it.photoID}) { item ->
                            ReorderableItem(reorderableState, key = item.photoID) { isDragging ->
                                SortablePhotoCard(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(cardHeight)
                                        .padding(4.dp),
                                    photo = item,
                                    isDragging = isDragging
                                )
                            }
                        }
                    }
                }
            }
        )
    }
}

//SAVE PHOTO ORDER
private fun savePhotoOrder(photos: List<PhotosModel>, viewModel: QuotePhotosViewModel) {
    // Positions are 1-based and follow list order: dragging C to the front of [A, B, C] gives [C,
    // A, B], saved as C→1, A→2, B→3.
    viewModel.updatePhotoOrder(photos.mapIndexed { index, model ->
        PhotoOrderUpdate(model.photoID, index + 1)
    })
}
