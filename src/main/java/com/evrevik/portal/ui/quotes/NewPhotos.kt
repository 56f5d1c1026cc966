/*
 * Shows a quote's newly added photos so their titles and descriptions can be edited and saved
 * together. NewQuotePhotos starts the photo load through QuotePhotosViewModel and, in a separate
 * effect, fetches the user's access level and the quote's status. It then crossfades between a
 * spinner and NewQuotePhotosContent, driven by the view model's loading flow. The content renders
 * the photos flow, sends each edit back to the view model by photoID, and on Save All calls
 * saveAllPhotoEdits. When that reports success, this screen is replaced on the back stack by the
 * regular photos route.
 */
package com.evrevik.portal.ui.quotes

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.verticalScroll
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
import kotlin.coroutines.cancellation.CancellationException
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.NoResults
import com.evrevik.portal.ui.components.PhotoEditCard
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getQuoteViewOptions
import com.evrevik.portal.viewmodels.QuotePhotosViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

@Composable
fun NewQuotePhotos(
    navController: NavController,
    quoteID: Int,
    viewModel: QuotePhotosViewModel,
    userViewModel: UserViewModel
) {
    // Remembered so the Retrofit service is created once for this composition instead of on every
    // recomposition.
    val service = remember { RetrofitClient.createService(QuoteService::class.java) }
    // Filled in by the second effect and passed down to choose the header's view options; remember
    // keeps them across recompositions but not after this composable leaves the composition.
    var accessLevel by remember { mutableStateOf("") }
    var quoteStatus by remember { mutableStateOf("") }
    // Reading the collected value makes each loading emission recompose this function and flip the
    // Crossfade target.
    val loading = viewModel.loading.collectAsState().value
    // Same owner as the content below, so toasts shown here appear in its ToastHost.
    val toastViewModel: ToastViewModel = viewModel()

    // Keyed on quoteID, so a new ID cancels the running load and starts another one.
    LaunchedEffect(quoteID) {
        viewModel.loadNewPhotos(quoteID)
    }

    // This runs alongside the photo load. Any exception, a failed response or a null body leaves
    // quoteStatus as it was, which is empty on first load. An exception also shows an error toast.
    LaunchedEffect(quoteID) {
        try {
            // The callback writes the level into Compose state, so the header options recompose
            // whenever it arrives.
            userViewModel.getAccessLevel { level ->
                accessLevel = level
            }
            val response = service.getQuoteSummary(quoteID)
            if (response.isSuccessful) {
                val summary = response.body()
                if (summary != null) {
                    // A null status is stored as an empty string, so the state never holds null.
                    quoteStatus = summary.status ?: ""
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so that a quoteID change or leaving the screen ends the
            // effect quietly instead of showing the error toast.
            if (e is CancellationException) throw e
            toastViewModel.showToast("Could not load quote status.", ToastType.Error)
        }
    }

    // The content branch leaves the composition while loading is true, so its remembered state
    // (selected view, scroll position, saving flag) starts fresh each time loading finishes.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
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
            // The status and access level are passed as plain values, so the content recomposes as
            // each one arrives.
            NewQuotePhotosContent(
                navController = navController,
                quoteID = quoteID,
                quoteStatus = quoteStatus,
                accessLevel = accessLevel,
                viewModel = viewModel
            )
        }
    }
}

@Composable
private fun NewQuotePhotosContent(
    navController: NavController,
    quoteID: Int,
    quoteStatus: String,
    accessLevel: String,
    viewModel: QuotePhotosViewModel
) {
    val toastViewModel: ToastViewModel = viewModel()
    // Edits made through updatePhotoTitle and updatePhotoDescription reach this screen again only
    // through this flow.
    val photos = viewModel.photos.collectAsState().value

    // Starts as "Photos" because this screen belongs to the photos view; choosing it again
    // navigates to the regular photos route, not back to this one.
    var selectedView by remember { mutableStateOf("Photos") }
    val scrollState = rememberScrollState()

    Column(modifier = Modifier.fillMaxSize()) {

        // Each known label maps to a route built from the quote ID as a string; any other label
        // only updates selectedView and does not navigate.
        HeaderDropdown(
            selected = selectedView,
            options = getQuoteViewOptions(accessLevel, quoteStatus),
            labelOf = { it },
            onSelect = { selectedView = it
                when (it) {
                    "Photos" -> navController.navigate(RouteBuilder.quotePhotos(quoteID.toString()))
                    "Details" -> navController.navigate(RouteBuilder.quoteDetails(quoteID.toString()))
                    "Tech List" -> navController.navigate(RouteBuilder.quoteTechList(quoteID.toString()))
                    "Scope of Work" -> navController.navigate(RouteBuilder.quoteSow(quoteID.toString()))
                    "Edit" -> navController.navigate(RouteBuilder.quoteEdit(quoteID.toString()))
                    "View" -> navController.navigate(RouteBuilder.quoteView(quoteID.toString()))
                    "Notes" -> navController.navigate(RouteBuilder.quoteNotes(quoteID.toString()))
                    "Attachments" -> navController.navigate(RouteBuilder.quoteAttachments(quoteID.toString()))
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        
        // weight(1f) gives the scrolling list only the height that remains, so the toast host and
        // the Save button stay fixed below it.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp)
                .verticalScroll(scrollState)
        ) {
            // An empty list also hides the Save All button further down, so there is nothing to
            // submit.
            if (photos.isEmpty()) {
                NoResults("No new photos found.")
            } else {
                // The header shows the count and the quote ID; for example, 3 photos on quote 42
                // reads "(3) Photos for WO# 42".
                StandardCard(
                    header = {
                        Text(
                            "(${photos.size}) Photos for WO# $quoteID",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp, bottom = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Rows carry no key, so Compose matches each row to its photo by position
                        // in the list.
                        photos.forEach { photo ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.Top
                            ) { 
                                // Edits are addressed by photoID rather than list position, so the
                                // view model updates the matching photo even if the order changes.
                                PhotoEditCard(
                                    photo = photo,
                                    onTitleChange = { viewModel.updatePhotoTitle(photo.photoID, it) },
                                    onDescriptionChange = { viewModel.updatePhotoDescription(photo.photoID, it) },
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
                    }
                }
                
            }
        }

        // Placed between the list and the button, so toasts from either composable appear above
        // Save All.
        ToastHost(toasts = toastViewModel.toasts, onDismiss = { toastViewModel.dismissToast(it) })

        if (photos.isNotEmpty()) {
            // Remembered inside the if block, so the flag is reset if the list becomes empty and
            // this block leaves the composition.
            var saving by remember { mutableStateOf(false) }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // While saving is true the button shows the in-progress label; the flag is set
                // before saveAllPhotoEdits starts and cleared in its callback.
                PrimarySubmitButton(
                    label = "Save All",
                    inProgressLabel = "Saving...",
                    isLoading = saving,
                    onClick = {
                        saving = true
                        viewModel.saveAllPhotoEdits(quoteID) { success, message ->
                            saving = false
                            // saving is cleared before either branch, so a failure re-enables the
                            // button for another try.
                            if (success) {
                                toastViewModel.showToast(message, ToastType.Success)
                                // Navigate back to regular photos and clear new photos from navigation stack
                                navController.navigate(RouteBuilder.quotePhotos(quoteID.toString())) {
                                    // Clear the new photos route from back stack
                                    popUpTo(RouteBuilder.quoteNewPhotos(quoteID.toString())) {
                                        // Inclusive removes the new-photos entry itself, so Back
                                        // from the photos screen does not return here.
                                        inclusive = true
                                    }
                                    // Prevents a second copy of the photos destination from being
                                    // pushed if that route is already at the top of the stack.
                                    launchSingleTop = true
                                }
                            } else {
                                // On failure the screen stays as it is and shows the view model's
                                // message.
                                toastViewModel.showToast(message, ToastType.Error)
                            }
                        }
                    }
                )
            }
        }
    }
}
