/*
 * Shows a screen for editing one quote note. EditQuoteNote asks QuoteNotesViewModel to load the
 * note by id, puts the signed-in user's name in as author, then shows a spinner, an error text or
 * the form. EditNoteContent draws a header dropdown that navigates to other sections of the parent
 * quote, plus a title field, an HTML editor backed by a WebView and a security dropdown whose
 * options depend on the user's access level. Title and security go into the view model on every
 * change, but the body stays inside the web view until Save. On Save, saveNote reads the body
 * through JavaScript, validates all three fields and hands a NotesModel to the view model, and its
 * callbacks clear the button's loading flag and show toasts.
 */
package com.evrevik.portal.ui.quotes

import android.webkit.WebView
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
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.NotesModel
import com.evrevik.portal.models.UserModel
import com.evrevik.portal.navigation.RouteBuilder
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
fun EditQuoteNote(
    navController: NavController,
    viewModel: QuoteNotesViewModel,
    noteID: String
) {
    // Read with .value each time this function recomposes, so the branch chosen below follows
    // whatever note the view model currently holds.
    val noteModel = viewModel.currentNote.value
    val toastViewModel: ToastViewModel = viewModel()
    val userService = RetrofitClient.createService(UserService::class.java)
    var userModel by remember { mutableStateOf<UserModel?>(null) }
    val loading by viewModel.loading.collectAsState()

    // Keyed on noteID, so the fetch runs again if the route argument changes; a non-numeric noteID
    // makes toInt throw a NumberFormatException here.
    LaunchedEffect(noteID) {
        viewModel.getNoteAndSummary(noteID.toInt())
    }

    // Runs once while this composable stays in the composition. With no stored user id it returns
    // at once, an unsuccessful response is passed over without a message, and only a thrown
    // exception produces the error toast.
    LaunchedEffect(Unit) {
        try {
            val userId = TokenManager.getUserId() ?: return@LaunchedEffect
            val response = userService.getUser(userId)
            if (response.isSuccessful) {
                userModel = response.body()
                userModel?.let {
                    // The author is the first and last name joined by one space, e.g. "Ana" and
                    // "Lee" become "Ana Lee".
                    viewModel.updateAuthor(it.firstName + " " + it.lastName)
                }
            }
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load user!", ToastType.Error)
        }
    }

    when {
        // Loading is checked first, so the spinner wins while a fetch is running even if the note
        // is still null.
        loading -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
        // Reached only after loading ends with no note, which covers both a missing note and a
        // failed fetch.
        noteModel == null -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text("Note not found or failed to load", color = Color.Red)
            }
        }
        else -> {
            // noteModel is non-null in this branch because the branch above takes null, so the !!
            // cannot throw here; the quote id used for navigation comes from the note's parentID.
            EditNoteContent(
                navController = navController,
                model = viewModel,
                toastViewModel = toastViewModel,
                noteID = noteID.toInt(),
                quoteId = noteModel!!.parentID,
                quoteStatus = viewModel.quoteStatus.value
            )
        }
    }
}

/**
 * Draws the form for an already loaded note. It reads title, body and security from
 * model.noteUiState and keeps error texts and the saving flag as local state. Save goes through
 * saveNote.
 */
@Composable
private fun EditNoteContent(
    navController: NavController,
    model: QuoteNotesViewModel,
    toastViewModel: ToastViewModel,
    noteID: Int,
    quoteId: Int,
    quoteStatus: String
) {
    val context = LocalContext.current
    // Remembered so one UserPreferences instance survives recomposition; it backs the factory that
    // builds UserViewModel.
    val preferences = remember { UserPreferences(context) }
    val userService = RetrofitClient.createService(UserService::class.java)
    val factory = UserViewModelFactory(userService, preferences)
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so the factory is
    // only used when that owner has none yet.
    val userViewModel: UserViewModel = viewModel(factory = factory)

    val noteState = model.noteUiState.value
    var isLoading by remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    // Shared with HtmlTextEditor and read by saveNote at click time; while it holds no WebView,
    // saveNote evaluates nothing and none of its callbacks run.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    var selectedView by remember { mutableStateOf("Notes") }
    // Filled in by the getAccessLevel callback below; until then the view and security option
    // lists are built from this initial value.
    var accessLevel by remember { mutableStateOf("") }

    // Validation
    var titleError by remember { mutableStateOf<String?>(null) }
    var bodyError by remember { mutableStateOf<String?>(null) }
    var securityError by remember { mutableStateOf<String?>(null) }

    // The try only covers starting getAccessLevel; the level arrives later through the callback,
    // which triggers a recomposition.
    LaunchedEffect(quoteId) {
        try {
            userViewModel.getAccessLevel { level -> accessLevel = level }
        } catch (_: Exception) {}
    }

    // Recomputed on every recomposition, so the header options change once accessLevel or
    // quoteStatus changes.
    val quotesViewOptions = getQuoteViewOptions(accessLevel, quoteStatus)

    Column(modifier = Modifier.fillMaxSize()) {
        // The selection is stored before navigating; a label that matches no case in the when only
        // changes the shown selection.
        HeaderDropdown(
            selectedOption = selectedView,
            options = quotesViewOptions,
            getLabel = { it },
            onOptionSelected = { selected: String ->
                selectedView = selected
                when (selected) {
                    "Photos"         -> navController.navigate(RouteBuilder.quotePhotos(quoteId.toString()))
                    "Details"        -> navController.navigate(RouteBuilder.quoteDetails(quoteId.toString()))
                    "Tech List"      -> navController.navigate(RouteBuilder.quoteTechList(quoteId.toString()))
                    "Scope of Work"  -> navController.navigate(RouteBuilder.quoteSow(quoteId.toString()))
                    "Edit"           -> navController.navigate(RouteBuilder.quoteEdit(quoteId.toString()))
                    "View"           -> navController.navigate(RouteBuilder.quoteView(quoteId.toString()))
                    "Notes"          -> navController.navigate(RouteBuilder.quoteNotes(quoteId.toString()))
                    "Attachments"    -> navController.navigate(RouteBuilder.quoteAttachments(quoteId.toString()))
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            StandardCard(
                topContent = {},
                primaryFields = {
                    Column {
                        // Every keystroke goes straight to the view model, so saveNote later reads
                        // the title from noteUiState rather than from local state.
                        FloatingLabeledTextField(
                            value = noteState.title,
                            onValueChange = { model.updateTitle(it) },
                            label = "Title",
                            placeholder = "Enter a title",
                            isError = titleError != null,
                            errorMessage = titleError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // The body is shown from noteState but changes are not pushed back on each
                        // edit; saveNote reads the current text from the WebView instead.
                        HtmlTextEditor(
                            value = noteState.body,
                            label = "Body",
                            placeholder = "Enter note body...",
                            webViewRef = webViewRef,
                            isError = bodyError != null,
                            supportingText = bodyError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // The security options depend on accessLevel, so the list can change after
                        // the access level loads.
                        NotesDropdownMenuBox(
                            selectedOption = noteState.security,
                            options = getNotesOptions(accessLevel),
                            onOptionSelected = { model.updateSecurity(it) },
                            isError = securityError != null,
                            errorMessage = securityError
                        )
                    }
                },
                buttonsContent = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Old errors are cleared before saving, so only the messages from this
                        // attempt remain. Every callback sets isLoading back to false.
                        PrimarySubmitButton(
                            onClick = {
                                isLoading = true
                                titleError = null
                                bodyError = null
                                securityError = null
                                saveNote(
                                    webView = webViewRef.value,
                                    viewModel = model,
                                    noteID = noteID,
                                    onSuccess = { message ->
                                        isLoading = false
                                        toastViewModel.showToast(message, ToastType.Success)
                                    },
                                    onError = { errorMessage ->
                                        isLoading = false
                                        toastViewModel.showToast(errorMessage, ToastType.Error)
                                    },
                                    onInvalidBody = {
                                        bodyError = "Note body is required."
                                        isLoading = false
                                    },
                                    onValidationErrors = { title, body, security ->
                                        titleError = title
                                        bodyError = body
                                        securityError = security
                                        isLoading = false
                                    }
                                )
                            },
                            isLoading = isLoading,
                            label = "Save",
                            loadingLabel = "Saving..."
                        )
                    }
                }
            )
        }
    }

    // Shows toasts queued on toastViewModel, including the user-load failure from EditQuoteNote
    // and the save results.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = toastViewModel::dismissToast
    )
}

// Reads the editor content from the web view, validates the note and saves it.
private fun saveNote(
    webView: WebView?,
    viewModel: QuoteNotesViewModel,
    noteID: Int,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
    onInvalidBody: () -> Unit,
    onValidationErrors: (String?, String?, String?) -> Unit
) {
    // Captured before the asynchronous JavaScript call, so title, security, author and parentID
    // are taken as they were at click time.
    val noteState = viewModel.noteUiState.value
    // WebView hands the script result back as a JSON-encoded value on the main thread, so the
    // string is decoded with decodeEscapedHtml before trimming and checking.
    webView?.evaluateJavascript("tinymce.activeEditor.getContent();") { rawContent ->
        val body = decodeEscapedHtml(rawContent).trim()

        val titleResult = validateRequiredField(noteState.title, "Enter a title")
        val bodyResult = validateRequiredField(body, "Enter body text")
        val securityResult = validateRequiredField(noteState.security, "Select a security level")

        // All three checks run before this test, so every failing field gets its message in one
        // pass instead of one at a time.
        if (!titleResult.isValid || !bodyResult.isValid || !securityResult.isValid) {
            onValidationErrors(titleResult.errorMessage, bodyResult.errorMessage, securityResult.errorMessage)
            return@evaluateJavascript
        }

        // Catches an editor that holds only an empty paragraph: "<p><br></p>" is not blank, so it
        // can pass the required-field check, but it is still treated as a missing body.
        if (body.isBlank() || body == "<p><br></p>") {
            onInvalidBody()
            return@evaluateJavascript
        }

        // Only the body comes from the editor; noteID comes from the route, and the other fields
        // come from the captured UI state.
        val note = NotesModel(
            noteID = noteID,
            parentID = noteState.parentID,
            title = noteState.title,
            body = body,
            author = noteState.author,
            security = noteState.security
        )

        // The view model reports the result through onSuccess or onError, which end the button's
        // loading state in EditNoteContent.
        viewModel.saveNote(
            model = note,
            onSuccess = onSuccess,
            onError = onError
        )
    }
}
