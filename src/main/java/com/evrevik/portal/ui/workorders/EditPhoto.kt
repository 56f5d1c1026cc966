/*
 * Shows an edit form for a single work order photo's title and description. EditWorkOrderPhoto
 * watches the photo view model's loading and current-photo flows, asks it to load the photo by ID,
 * and shows a spinner, an error message or EditPhotoContent. EditPhotoContent gets the same view
 * model, copies the loaded photo into local text state, and builds a header menu from the user's
 * access level and the parent work order's status and type. Saving checks the title first, then
 * calls saveEditedPhoto and shows a toast with the callback's message.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.UserService
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getWorkOrderViewOptions
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderPhotosViewModel
import com.evrevik.portal.viewmodels.factories.UserViewModelFactory

/**
 * Decides what to draw from the view model's two flows and starts the photo load; the form is only
 * composed once a photo is present and loading is false.
 */
@Composable
fun EditWorkOrderPhoto(
    navController: NavController,
    photoID: Int,
    viewModel: WorkOrderPhotosViewModel
) {
    val photoState = viewModel.currentPhoto.collectAsState()
    val loadingState = viewModel.loading.collectAsState()

    // Load the photo on entry
    LaunchedEffect(photoID) {
        // Keyed on photoID, so recomposition does not reload; a new photoID starts a fresh load.
        viewModel.loadPhoto(photoID)
    }

    when {
        // Loading is checked before the photo, so a spinner replaces the form during any reload
        // even if a photo was already loaded.
        loadingState.value -> {
            // Show spinner or loading UI
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        // Reached whenever loading is false and no photo is held, which includes a failed load and
        // any frame before loading turns true.
        photoState.value == null -> {
            // Show error or fallback if photo load failed
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Photo not found or failed to load", color = Color.Red)
            }
        }

        else -> {
            // Safe to render the real UI
            EditPhotoContent(
                navController = navController,
                photoID = photoID,
                viewModel = viewModel
            )
        }
    }
}

/**
 * Owns the editable copies of the fields, the save flag and the header context, while the photo
 * itself stays in the shared view model.
 */
@Composable
private fun EditPhotoContent(
    navController: NavController,
    photoID: Int,
    viewModel: WorkOrderPhotosViewModel
) {
    /* ── Toast state ── */
    val toastViewModel: ToastViewModel = viewModel()

    // --- User preferences and access level fetching ---
    val context = LocalContext.current
    // Remembered so a new preferences object is not built on every recomposition.
    val userPreferences = remember { UserPreferences(context) }
    val userService = RetrofitClient.createService(UserService::class.java)
    val factory = UserViewModelFactory(userService, userPreferences)
    // viewModel() returns the instance already held by the current owner, so the factory only
    // matters on first creation even though a new service and factory are built on each
    // recomposition.
    val userViewModel: UserViewModel = viewModel(factory = factory)
    val workOrderService = remember { RetrofitClient.createService(WorkOrderService::class.java) }

    // --- State variables ---
    var accessLevel by remember { mutableStateOf("") }
    // Status and type start empty, so the header options are first computed from empty strings and
    // recomputed once the summary arrives.
    var woStatus by remember { mutableStateOf("") }
    var woType by remember { mutableStateOf("") }
    val photo by viewModel.currentPhoto.collectAsState()
    // Null while no photo is held; it keys the summary fetch and is built into every header route.
    val workOrderId = photo?.parentID

    // Starts on "Photos" because this screen sits under the work order's photo section.
    var selectedHeader by remember { mutableStateOf("Photos") }
    val scrollState = rememberScrollState()

    // True from the save click until the view model's callback runs, and passed to the submit
    // button as its saving state.
    var saving by remember { mutableStateOf(false) }

    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }

    // Null means no error; the title field's error flag and message both come from this value.
    var titleError by remember { mutableStateOf<String?>(null) }

    // Initialize fields from photo when ready
    LaunchedEffect(photo) {
        // Runs each time the photo flow emits a different value, so if the view model replaces the
        // photo, for example after a save, any unsaved local edits are overwritten by the photo's
        // values.
        photo?.let {
            title = it.title ?: ""
            description = it.description ?: ""
        }
    }

    // Fetch access level and WO status/type
    LaunchedEffect(workOrderId) {
        // Skips the fetch until the work order ID is known; the effect restarts if the ID changes.
        workOrderId ?: return@LaunchedEffect
        try {
            userViewModel.getAccessLevel { accessLevel = it }
            // A non-success response or an empty body leaves status and type unchanged, and any
            // exception is swallowed, so the header falls back to whatever options the current
            // values allow.
            val response = workOrderService.getWorkOrderSummary(workOrderId)
            if (response.isSuccessful) {
                val summary = response.body()
                if (summary != null) {
                    woStatus = summary.status ?: ""
                    woType = summary.type ?: ""
                }
            }
        } catch (e: Exception) {
            // Ignore errors for this header context
        }
    }

    // --- UI ---
    Column(modifier = Modifier.fillMaxSize()) {
        // onSelect turns a menu label into a route for this work order; a label missing from the
        // mapping gives null and does not navigate.
        HeaderDropdown(
            selected = selectedHeader,
            options = getWorkOrderViewOptions(accessLevel, woStatus, woType),
            labelSelector = { it },
            onSelect = { value ->
                selectedHeader = value
                val route = when (value) {
                    "Photos" -> RouteBuilder.workOrderPhotos(workOrderId.toString())
                    "Details" -> RouteBuilder.workOrderDetails(workOrderId.toString())
                    "Tech List" -> RouteBuilder.workOrderTechList(workOrderId.toString())
                    "Scope of Work" -> RouteBuilder.workOrderSow(workOrderId.toString())
                    "Edit" -> RouteBuilder.workOrderEdit(workOrderId.toString())
                    "View" -> RouteBuilder.workOrderView(workOrderId.toString())
                    "Notes" -> RouteBuilder.workOrderNotes(workOrderId.toString())
                    "Attachments" -> RouteBuilder.workOrderAttachments(workOrderId.toString())
                    else -> null
                }
                route?.let { navController.navigate(it) }
            },
            modifier = Modifier.fillMaxWidth()
        )
        // Only the card area scrolls, so the header stays fixed above it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)

        ) {
            StandardCard(
                title = { Text("Edit Photo") },
                content = {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The image is loaded asynchronously from the photo's URL and shown at a
                        // fixed 200dp height across the full width.
                        Image(
                            painter = rememberAsyncImagePainter(photo?.photoUrl),
                            contentDescription = "Photo Preview",
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(200.dp)
                        )

                        // The title is the only field that is checked, so it alone shows an error
                        // state.
                        FloatingLabeledTextField(
                            value = title,
                            onValueChange = { title = it },
                            label = "Title",
                            placeholder = "Title",
                            isError = titleError != null,
                            errorMessage = titleError
                        )

                        // The description has no check and can be saved empty; it shows up to ten
                        // lines.
                        FloatingLabeledTextField(
                            value = description,
                            onValueChange = { description = it },
                            label = "Description",
                            placeholder = "Description",
                            maxLines = 10,
                        )
                    }
                },
                actions = {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {

                        // On click, titleError is reassigned from the latest check result,
                        // replacing any earlier message, and the click stops before saving if any
                        // check failed. When it passes, saving turns true and the callback sets it
                        // back to false whatever the outcome.
                        PrimarySubmitButton(
                            isSaving = saving,
                            buttonText = "Save Photo",
                            savingText = "Saving...",
                            onClick = {
                                val errors = listOf(
                                    "title" to validateRequiredField(title, "Enter a title"),
                                )

                                titleError = errors.firstOrNull { it.first == "title" }?.second?.errorMessage

                                if (!errors.all { it.second.isValid }) return@PrimarySubmitButton

                                saving = true
                                viewModel.saveEditedPhoto(
                                    photoID = photoID,
                                    newTitle = title,
                                    newDescription = description
                                ) { success, message ->
                                    saving = false
                                    // The callback's success flag picks the toast style, and its
                                    // message is shown as it was given.
                                    if (success) {
                                        toastViewModel.showToast(message, ToastType.Success)
                                    } else {
                                        toastViewModel.showToast(message, ToastType.Error)
                                    }
                                }
                            }
                        )
                    }
                }
            )
        }
    }
    // ── Global toast host on top ─────────────────────
    ToastHost(
        toasts   = toastViewModel.toasts,
        onDismiss = { id -> toastViewModel.dismissToast(id) }
    )
}
