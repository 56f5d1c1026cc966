/*
 * Shows and saves edits to one quote photo's title and description. EditQuotePhoto reads the
 * current photo and loading flag from a QuotePhotosViewModel and asks it to load the photo for the
 * given id. It then shows a spinner, an error message or the edit form. EditPhotoContent reads the
 * same currentPhoto flow, copies its text into local state and uses the photo's parentID to fetch
 * the access level and quote status that feed the header's options. On save it checks the title
 * first and only then calls saveEditedPhoto, whose callback clears the saving flag and posts a
 * toast.
 */
package com.evrevik.portal.ui.quotes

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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.UserService
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getQuoteViewOptions
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.QuotePhotosViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.UserViewModelFactory

/**
 * EditQuotePhoto is a wrapper Composable responsible for loading a quote photo
 * from the Photos ViewModel and displaying a loading state, error message, or
 * the actual edit form. It delegates rendering to EditPhotoContent once the
 * photo is available.
 */
@Composable
fun EditQuotePhoto(
    navController: NavController,
    photoID: Int,
    viewModel: QuotePhotosViewModel
) {
    val photo by viewModel.currentPhoto.collectAsState()
    val isLoading by viewModel.loading.collectAsState()

    // Keyed on photoID, so loadPhoto runs again only when the id changes, not on every
    // recomposition.
    LaunchedEffect(photoID) {
        viewModel.loadPhoto(photoID)
    }

    when {
        // The loading flag is checked before the null check, so a reload shows the spinner even
        // while an earlier photo is still held.
        isLoading -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        // Reached only once loading is false, so a null photo here means the load produced
        // nothing.
        photo == null -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Photo not found or failed to load", color = Color.Red)
            }
        }

        else -> {
            // Only the id and view model are passed on; the form reads the loaded photo from the
            // view model itself.
            EditPhotoContent(
                navController = navController,
                photoId = photoID,
                photosViewModel = viewModel
            )
        }
    }
}


/**
 * EditPhotoContent renders the main editing UI once a photo has been loaded.
 * It includes a header dropdown, a preview of the photo, and input fields for
 * editing the title and description. It also manages validation, saving state,
 * and toast notifications for user feedback.
 */
@Composable
private fun EditPhotoContent(
    navController: NavController,
    photoId: Int,
    photosViewModel: QuotePhotosViewModel
) {
    // Without a factory this returns the ToastViewModel held by the current ViewModelStoreOwner,
    // so the toast list survives recomposition.
    val toastViewModel: ToastViewModel = viewModel()
    val context = LocalContext.current
    // remember keeps one UserPreferences for this composition instead of building a new one on
    // every recomposition.
    val userPreferences = remember { UserPreferences(context) }
    // The factory is used only when no UserViewModel exists yet; later calls return the existing
    // instance and ignore the freshly built service.
    val userViewModel: UserViewModel = viewModel<UserViewModel>(
        factory = UserViewModelFactory(
            userService = RetrofitClient.createService(UserService::class.java),
            userPreferences = userPreferences
        )
    )
    // Remembered so the Retrofit service is created once rather than on each recomposition.
    val quoteService = remember {
        RetrofitClient.createService(QuoteService::class.java)
    }

    // Both stay empty until the quote fetch below fills them, so getQuoteViewOptions is first
    // called with two empty strings.
    var userAccessLevel by remember { mutableStateOf("") }
    var selectedStatus by remember { mutableStateOf("") }
    var isSaving by remember { mutableStateOf(false) }

    val currentPhoto by photosViewModel.currentPhoto.collectAsState()
    // This is null while no photo is loaded, which makes the quote effect below skip its work.
    val quoteid = currentPhoto?.parentID
    var title by remember { mutableStateOf("") }
    var titleError by remember { mutableStateOf<String?>(null) }
    var description by remember { mutableStateOf("") }
    // Starts on "Photos", the view this screen is reached from.
    var selectedHeaderOption by remember { mutableStateOf("Photos") }
    val scrollState = rememberScrollState()
    // Keyed on the photo object, so each newly emitted photo replaces any local edits; null title
    // or description become empty strings.
    LaunchedEffect(currentPhoto) {
        currentPhoto?.let {
            title = it.title.orEmpty()
            description = it.description.orEmpty()
        }
    }

    /**
     * Fetch user access level and quote status once per quoteid.
     * Wrapped in try/catch to avoid crashes from network/API failures.
     */
    LaunchedEffect(quoteid) {
        // Returns early while there is no parent id; because quoteid is the key, the effect runs
        // again once it becomes non-null.
        val qid = quoteid ?: return@LaunchedEffect
        try {
            // The access level comes back through a callback rather than as a return value.
            userViewModel.getAccessLevel { access -> userAccessLevel = access }
            val summary = quoteService.getQuoteSummary(qid)
            // A non-2xx response, or a body with a null status, leaves selectedStatus as it was.
            if (summary.isSuccessful) {
                summary.body()?.let { selectedStatus = it.status.orEmpty() }
            }
        } catch (_: Exception) {
            // Intentionally ignored.
        }
    }

    // The header sits outside the scrolling column, so it stays in place while the card scrolls.
    Column(Modifier.fillMaxSize()) {

        /**
         * Header dropdown for navigating between quote-related views.
         * Selection updates the active tab and triggers navigation when appropriate.
         */
        HeaderDropdown(
            selectedOption = selectedHeaderOption,
            options = getQuoteViewOptions(userAccessLevel, selectedStatus),
            labelOf = { it },
            onOptionSelected = { newOption ->
                selectedHeaderOption = newOption
                val route = when (newOption) {
                    "Photos" -> RouteBuilder.quotePhotos(quoteid.toString())
                    "Details" -> RouteBuilder.quoteDetails(quoteid.toString())
                    "Tech List" -> RouteBuilder.quoteTechList(quoteid.toString())
                    "Scope of Work" -> RouteBuilder.quoteSow(quoteid.toString())
                    "Edit" -> RouteBuilder.quoteEdit(quoteid.toString())
                    "View" -> RouteBuilder.quoteView(quoteid.toString())
                    "Notes" -> RouteBuilder.quoteNotes(quoteid.toString())
                    "Attachments" -> RouteBuilder.quoteAttachments(quoteid.toString())
                    else -> null
                }
                route?.let { navController.navigate(it) }
            },
            modifier = Modifier.fillMaxWidth()
        )

        Column(
            modifier = Modifier.fillMaxSize()
                .verticalScroll(scrollState)) {
            StandardCard(
                title = {
                    Text(
                        "Edit Photo",
                        style = MaterialTheme.typography.titleSmall
                    )
                },
                content = {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 0.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Coil loads photoUrl asynchronously; the fixed 200dp height keeps the
                        // preview area the same size while the image loads.
                        Image(
                            painter = rememberAsyncImagePainter(model = currentPhoto?.photoUrl),
                            contentDescription = "Photo Preview",
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(200.dp)
                        )

                        // The error flag depends only on titleError, which is set only on a save
                        // click, so the message stays while the user types until the next submit.
                        FloatingLabeledTextField(
                            label = "Title",
                            value = title,
                            onValueChange = { title = it },
                            placeholder = "Title",
                            error = titleError != null,
                            errorMessage = titleError
                        )

                        // The description is never validated and may be saved empty.
                        FloatingLabeledTextField(
                            label = "Description",
                            value = description,
                            onValueChange = { description = it },
                            placeholder = "Description",
                            maxLines = 10
                        )
                    }
                },
                actions = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        // Validation runs on each click. If the title fails, the handler returns
                        // before isSaving is set, so the button never shows "Saving..." for an
                        // invalid form.
                        PrimarySubmitButton(
                            onClick = {
                                val validationErrors = buildList {
                                    // Each entry pairs a field key with its validation result;
                                    // that result's errorMessage goes to titleError and its
                                    // isValid decides whether the save goes ahead.
                                    add("title" to validateRequiredField(title, "Enter a title"))
                                }

                                titleError = validationErrors.firstOrNull { it.first == "title" }?.second?.errorMessage

                                if (validationErrors.any { !it.second.isValid }) return@PrimarySubmitButton

                                isSaving = true
                                photosViewModel.saveEditedPhoto(photoId, title, description) { success, message ->
                                    isSaving = false
                                    // The callback's success flag picks the toast style, and its
                                    // message is shown as given.
                                    toastViewModel.showToast(
                                        message,
                                        if (success) ToastType.Success else ToastType.Error
                                    )
                                }
                            },
                            isSubmitting = isSaving,
                            label = "Save Photo",
                            submittingLabel = "Saving..."
                        )
                    }
                }
            )
        }
    }

    // Draws the toasts from the same ToastViewModel that the save callback posts to; dismissing
    // one calls dismissToast.
    ToastHost(toasts = toastViewModel.toasts) { toastViewModel.dismissToast(it) }
}
