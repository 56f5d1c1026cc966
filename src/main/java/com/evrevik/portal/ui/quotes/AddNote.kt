/*
 * Shows a form for adding a note to a quote. AddQuoteNote sets the parent quote ID on the shared
 * QuoteNotesViewModel, fills in the author from the signed-in user, and fetches the quote status.
 * It shows a spinner while the view model reports loading, and AddNoteContent otherwise.
 * AddNoteContent keeps title and security in the view model, but the note body stays inside an
 * HTML editor WebView until submit. On submit, addNote reads the editor content through
 * JavaScript, validates all three fields and hands a NotesModel to the view model, with callbacks
 * that update the button, errors, toasts and navigation.
 */
package com.evrevik.portal.ui.quotes

import android.webkit.WebView
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.NotesModel
import com.evrevik.portal.models.UserModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.network.UserService
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.NotesDropdownMenuBox
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getNotesOptions
import com.evrevik.portal.ui.shared.getQuoteViewOptions
import com.evrevik.portal.utils.HtmlTextEditor
import com.evrevik.portal.utils.decodeEscapedHtml
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.QuoteNotesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.UserViewModelFactory

@Composable
fun AddQuoteNote(navController: NavController, quoteID: Int, viewModel: QuoteNotesViewModel){
    // viewModel() with no factory returns the instance scoped to the current ViewModelStoreOwner,
    // so the call in AddNoteContent gets this same ToastViewModel.
    val toastViewModel: ToastViewModel = viewModel()
    val userService = RetrofitClient.createService(UserService::class.java)
    // The fetched user is kept only to build the author name passed to the view model.
    val userModel = remember { mutableStateOf<UserModel?>(null) }
    // The view model's loading flow drives the Crossfade between the spinner and the form.
    val loading by viewModel.loading.collectAsState()
    // This stays an empty string until the summary arrives, and it is passed on to
    // getQuoteViewOptions, so the header options can change once the status loads.
    val quoteStatus = remember { mutableStateOf<String>("") }

    // Keyed on Unit, this effect runs once when the screen enters composition and is not restarted
    // if quoteID changes, unlike the effect keyed on quoteID below.
    LaunchedEffect(Unit) {
        // Set first, so it runs even when there is no user id or the user request fails or throws.
        viewModel.updateParentID(quoteID)
        try {
            // With no stored user ID, the request is skipped silently and the author keeps
            // whatever value the view model already had.
            val userId = TokenManager.getUserId()

            if (userId != null) {
                val response = userService.getUser(userId)
                // An unsuccessful response shows no toast; only a thrown exception reaches the
                // catch below.
                if (response.isSuccessful) {
                    userModel.value = response.body()
                    // The author is stored as first name and last name joined by a single space.
                    userModel.value?.let { user ->
                        viewModel.updateAuthor("${user.firstName} ${user.lastName}")
                    }
                }
            }
        } catch (e: Exception) {
            toastViewModel.showToast(
                message = "Failed to load user!",
                type = ToastType.Error
            )
        }
    }

    // Keyed on quoteID, so the status is fetched again if the ID changes; any failure is swallowed
    // and the status stays empty.
    LaunchedEffect(quoteID) {
        try {
            val quoteService = RetrofitClient.createService(QuoteService::class.java)
            val response = quoteService.getQuoteSummary(quoteID)
            if (response.isSuccessful) {
                response.body()?.let { quote ->
                    quoteStatus.value = quote.status ?: ""
                }
            }
        } catch (_: Exception) {}
    }

    // Whenever loading becomes true, AddNoteContent leaves composition after the fade, and its
    // remembered state (field errors, WebView reference, selected header) is discarded.
    Crossfade(targetState = loading) {
        when {
            it -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
            else -> {
                // Reading quoteStatus.value here recomposes the content with the new status once
                // the summary loads.
                AddNoteContent(navController, quoteID, quoteStatus.value, viewModel)
            }
        }
    }

    // AddNoteContent renders its own host for the same toasts while it is shown.
    if (loading) {
        ToastHost(
            toasts = toastViewModel.toasts,
            onDismiss = { id ->
                toastViewModel.dismissToast(id)
            }
        )
    }
}

/**
 * Builds the quote-section header and the note form, and turns the results of addNote into button
 * state, field errors, toasts and navigation.
 */
@Composable
private fun AddNoteContent(controller: NavController, quoteID: Int, quoteStatus: String, model: QuoteNotesViewModel){
    val toastViewModel: ToastViewModel = viewModel()
    val context = LocalContext.current
    // UserPreferences is remembered; the factory is rebuilt on every recomposition, but
    // viewModel() uses it only when the UserViewModel is first created.
    val preferences = remember { UserPreferences(context) }

    val userService = RetrofitClient.createService(UserService::class.java)
    val factory = UserViewModelFactory(userService, preferences)
    val userViewModel: UserViewModel = viewModel(factory = factory)
    // Reading the state's value here subscribes this composable, so the fields redraw when the
    // view model replaces noteUiState.
    val noteUiState = model.noteUiState.value
    val (isSaving, setIsSaving) = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    // HtmlTextEditor fills in this reference, and addNote reads the body from it instead of from
    // noteUiState.
    val webView = remember { mutableStateOf<WebView?>(null) }
    // Defaults to "Notes" because this screen belongs to the quote's notes section.
    val selectedHeader = remember { mutableStateOf("Notes") }
    // This stays empty until getAccessLevel calls back; both the header options and the security
    // options are built from it.
    val userAccessLevel = remember { mutableStateOf("") }

    // A null message means the field shows no error; these three change only when the submit
    // callbacks run, not while the user edits.
    val titleError = remember { mutableStateOf<String?>(null) }
    val bodyError = remember { mutableStateOf<String?>(null) }
    val securityError = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        userViewModel.getAccessLevel { level ->
            userAccessLevel.value = level
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Each option label maps to a route; an unmatched label returns null and causes no
        // navigation, although selectedHeader is still updated to it.
        HeaderDropdown(
            selectedOption = selectedHeader.value,
            dropdownOptions = getQuoteViewOptions(userAccessLevel.value, quoteStatus),
            displayMapper = { it },
            onOptionSelected = { option ->
                selectedHeader.value = option

                val route = when (option) {
                    "Photos" -> RouteBuilder.quotePhotos(quoteID.toString())
                    "Details" -> RouteBuilder.quoteDetails(quoteID.toString())
                    "Tech List" -> RouteBuilder.quoteTechList(quoteID.toString())
                    "Scope of Work" -> RouteBuilder.quoteSow(quoteID.toString())
                    "Edit" -> RouteBuilder.quoteEdit(quoteID.toString())
                    "View" -> RouteBuilder.quoteView(quoteID.toString())
                    "Notes" -> RouteBuilder.quoteNotes(quoteID.toString())
                    "Attachments" -> RouteBuilder.quoteAttachments(quoteID.toString())
                    else -> null
                }

                if (route != null) {
                    // This pushes the chosen section on top of the add-note screen.
                    controller.navigate(route)
                }
            },
            modifier = Modifier.fillMaxWidth()
        )
        Column(modifier = Modifier.fillMaxSize().verticalScroll(scrollState)) {
            StandardCard(
                header = {
                },
                body = {
                    Column {
                        // Each keystroke is written straight to the view model, so addNote sees
                        // the current title.
                        FloatingLabeledTextField(
                            fieldName = "Title",
                            fieldValue = noteUiState.title,
                            onValueChange = { model.updateTitle(it) },
                            placeholder = "Enter a title",
                            isError = titleError.value != null,
                            errorText = titleError.value
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // The editor receives the initial body from noteUiState, but no change
                        // callback is given here; the body is read from the WebView only at
                        // submit.
                        HtmlTextEditor(
                            value = noteUiState.body,
                            label = "Body",
                            placeholder = "Enter note body...",
                            isError = bodyError.value != null,
                            supportingText = bodyError.value,
                            webViewRef = webView
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // The security choices depend on the user's access level.
                        NotesDropdownMenuBox(
                            selectedValue = noteUiState.security,
                            options = getNotesOptions(userAccessLevel.value),
                            onValueChangedEvent = { model.updateSecurity(it) },
                            isError = securityError.value != null,
                            errorText = securityError.value
                        )
                    }
                },
                footer = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        PrimarySubmitButton(
                            onClick = {
                                setIsSaving(true)
                                addNote(
                                    webView = webView.value,
                                    viewModel = model,
                                    onSuccess = { message ->
                                        setIsSaving(false)
                                        toastViewModel.showToast(
                                            message = message,
                                            type = ToastType.Success
                                        )
                                        controller.navigate(RouteBuilder.quoteNotes(quoteID.toString())) {
                                            // Popping up to and including the createQuoteNote
                                            // route removes this form from the back stack, so Back
                                            // from the notes list does not return to it;
                                            // launchSingleTop avoids stacking a second notes list.
                                            popUpTo(RouteBuilder.createQuoteNote(quoteID.toString())) { inclusive = true }
                                            launchSingleTop = true
                                        }
                                    },
                                    onError = { message ->
                                        setIsSaving(false)
                                        toastViewModel.showToast(
                                            message = message,
                                            type = ToastType.Error
                                        )
                                    },
                                    onInvalidBody = {
                                        bodyError.value = "Note body is required."
                                        setIsSaving(false)
                                    },
                                    onValidationErrors = { titleResult, bodyResult, securityResult ->
                                        titleError.value = titleResult
                                        bodyError.value = bodyResult
                                        securityError.value = securityResult
                                        setIsSaving(false)
                                    }
                                )
                            },
                            isLoading = isSaving,
                            text = "Add Note",
                            loadingText = "Adding..."
                        )
                    }
                },
            )
        }
    }

    // AddNoteContent shows its own toast host so that success and error toasts appear while the
    // form is displayed.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { id ->
            toastViewModel.dismissToast(id)
        }
    )
}

/**
 * This works asynchronously: every result is delivered through the callbacks, which run inside the
 * WebView's evaluateJavascript callback on the UI thread.
 */
private fun addNote(
    webView: WebView?,
    viewModel: QuoteNotesViewModel,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
    onInvalidBody: () -> Unit,
    onValidationErrors: (String?, String?, String?) -> Unit
) {
    // Title, security, parent ID and author are read before the script runs, so they reflect the
    // state at the moment of the click.
    val noteUiState = viewModel.noteUiState.value
    // evaluateJavascript returns its result JSON-encoded, as a quoted and escaped string, so it is
    // decoded and trimmed before validation; with a null WebView nothing runs.
    webView?.evaluateJavascript("tinymce.activeEditor.getContent();") { rawHtml ->
        val decodedBody = decodeEscapedHtml(rawHtml).trim()
        // Each field is validated on its own, so all failing fields can show their errors at once.
        val titleValidation = validateRequiredField(noteUiState.title, "Enter a title")
        val bodyValidation  = validateRequiredField(decodedBody, "Enter body text")
        val securityValidation  = validateRequiredField(noteUiState.security, "Select a security level")

        val isTitleValid = titleValidation.isValid
        val isBodyValid  = bodyValidation.isValid
        val isSecurityValid  = securityValidation.isValid

        if(isTitleValid && isBodyValid && isSecurityValid){
            // This runs only after the required-field checks pass, and it rejects the editor's
            // exact empty-paragraph markup "<p><br></p>", which is not blank but has no content.
            if (decodedBody.isNotBlank() && decodedBody != "<p><br></p>") {
                // noteID is 0 for a new note; parentID comes from the updateParentID call in
                // AddQuoteNote.
                val note = NotesModel(
                    noteID          =   0,
                    parentID        =   noteUiState.parentID,
                    title           =   noteUiState.title,
                    body            =   decodedBody,
                    author          =   noteUiState.author,
                    security        =   noteUiState.security
                )
                viewModel.addNote(
                    note,
                    onSuccess = onSuccess,
                    onError = onError
                )
            } else {
                // This sets only the body error; the title and security errors keep their previous
                // values.
                onInvalidBody()
            }
        }else {
            // Valid fields pass a null message here, which clears any earlier error on them.
            onValidationErrors(
                titleValidation.errorMessage,
                bodyValidation.errorMessage,
                securityValidation.errorMessage
            )
        }
    }
}
