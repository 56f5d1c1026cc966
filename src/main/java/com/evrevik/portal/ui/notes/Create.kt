/*
 * Builds the screen for adding a note to a client. AddNote puts the client ID and the signed-in
 * user's full name into the shared ClientNotesViewModel, then shows either a spinner or the form,
 * depending on the view model's loading flow. AddNoteContent renders the title field and a
 * WebView-backed rich-text editor, and keeps remembered error messages and a saving flag. On
 * submit, addNote reads the editor's HTML through JavaScript, validates title, body and security,
 * and hands a new ClientNotesModel to the view model, whose callbacks clear the flag, show a toast
 * and navigate to the notes list.
 */
package com.evrevik.portal.ui.notes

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.models.ClientNotesModel
import com.evrevik.portal.models.UserModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.network.UserService
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.HtmlTextEditor
import com.evrevik.portal.utils.decodeEscapedHtml
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ClientNotesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

@Composable
fun AddNote(
    navController: NavController,
    clientID: String,
    viewModel: ClientNotesViewModel
) {
    // With the same ViewModelStoreOwner, the viewModel() call in AddNoteContent returns this same
    // instance, so toasts raised by the form appear in the ToastHost below.
    val toastViewModel: ToastViewModel = viewModel()
    // Used only inside the launched effect, to fetch the signed-in user.
    val authService   = RetrofitClient.createService(UserService::class.java)
    val userModel     = remember { mutableStateOf<UserModel?>(null) }
    val isLoading by viewModel.loading.collectAsState()

    // The Unit key makes this run once when AddNote enters composition; it does not run again on
    // recomposition or when clientID changes.
    LaunchedEffect(Unit) {
        // The parent ID is set before the user fetch, so it is in place even if that fetch throws.
        viewModel.updateParentID(clientID)
        viewModel.setParentID(clientID)
        try {
            // With no stored user ID the whole block is skipped: no author is set and no toast is
            // shown.
            TokenManager.getUserId()?.let { id ->
                val response = authService.getUser(id)
                // An unsuccessful response is ignored silently; only thrown exceptions reach the
                // catch and its error toast.
                if (response.isSuccessful) {
                    userModel.value = response.body()
                    // The author becomes first and last name joined by one space, for example
                    // "Jane" and "Doe" give "Jane Doe".
                    userModel.value?.let { user ->
                        viewModel.updateAuthor("${user.firstName} ${user.lastName}")
                    }
                }
            }
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load user!", ToastType.Error)
        }
    }

    // Crossfade drives the swap; each child owns its own layout from here down
    Crossfade(targetState = isLoading) { loading ->
        when {
            loading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator()
            }
            else    -> AddNoteContent(
                navController = navController,
                clientID      = clientID,
                viewModel     = viewModel
            )
        }
    }

    // Placed outside the Crossfade, so the toast host stays composed while the spinner and form
    // swap.
    ToastHost(toasts = toastViewModel.toasts) { toastViewModel.dismissToast(it) }
}

/** Rendered only after loading has finished — owns scroll, title/body fields, and save button. */
@Composable
private fun AddNoteContent(
    navController: NavController,
    clientID: String,
    viewModel: ClientNotesViewModel
) {
    val toastViewModel: ToastViewModel = viewModel()
    // The current note state fills the title field and the editor's initial body.
    val noteState     = viewModel.noteUiState.value
    // Set true on click and reset to false in every addNote callback; it switches the button to
    // "Adding...".
    val isSaving   = remember { mutableStateOf(false) }
    val scrollState    = rememberScrollState()
    // Passed to HtmlTextEditor and later read by addNote to run JavaScript; when it is null,
    // addNote does nothing.
    val webViewRef     = remember { mutableStateOf<WebView?>(null) }
    val titleError     = remember { mutableStateOf<String?>(null) }
    val bodyError      = remember { mutableStateOf<String?>(null) }
    // The form has no security field, so a security error is also shown as a toast in
    // onValidationErrors.
    val securityError  = remember { mutableStateOf<String?>(null) }

    Column(modifier = Modifier.fillMaxSize()) {
        // The inner column owns vertical scrolling, so a long editor body can scroll above the
        // footer button.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            StandardCard(
                header = {},
                content = {
                    // Title
                    FloatingLabeledTextField(
                        value          = noteState.title,
                        onValueChange  = { viewModel.updateTitle(it) },
                        label          = "Title",
                        placeholder    = "Enter a title",
                        isError        = titleError.value != null,
                        errorMessage   = titleError.value
                    )
                    Spacer(modifier = Modifier.height(16.dp))

                    // Body — rich text editor
                    HtmlTextEditor(
                        value            = noteState.body,
                        label            = "Body",
                        placeholder      = "Enter note body...",
                        webViewRef       = webViewRef,
                        isError          = bodyError.value != null,
                        supportingText   = bodyError.value
                    )
                },
                footer = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Saving is asynchronous, and each outcome reaches the UI only through one
                        // of the four callbacks below.
                        PrimarySubmitButton(
                            onClick = {
                                isSaving.value = true
                                addNote(
                                    webView             = webViewRef.value,
                                    viewModel           = viewModel,
                                    onSuccess = { message ->
                                        isSaving.value = false
                                        toastViewModel.showToast(message, ToastType.Success)
                                        navController.navigate(RouteBuilder.notes()) {
                                            // Removing the create-note entry, inclusive, means
                                            // Back from the notes list does not reopen this form;
                                            // launchSingleTop avoids stacking a second notes
                                            // destination.
                                            popUpTo(RouteBuilder.createNote(clientID)) { inclusive = true }
                                            launchSingleTop = true
                                        }
                                    },
                                    onError = { errorMessage ->
                                        isSaving.value = false
                                        toastViewModel.showToast(errorMessage, ToastType.Error)
                                    },
                                    onInvalidBody = {
                                        bodyError.value = "Note body is required."
                                        isSaving.value  = false
                                    },
                                    onValidationErrors = { titleErr, bodyErr, secErr ->
                                        titleError.value    = titleErr
                                        bodyError.value     = bodyErr
                                        securityError.value = secErr
                                        secErr?.let { toastViewModel.showToast(it, ToastType.Error) }
                                        isSaving.value      = false
                                    }
                                )
                            },
                            isLoading = isSaving.value,
                            idleText = "Add Note",
                            loadingText = "Adding..."
                        )
                    }
                }
            )
        }
    }

}



// ── Add ───────────────────────────────────────────────────────────────────────

private fun addNote(
    webView: WebView?,
    viewModel: ClientNotesViewModel,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
    onInvalidBody: () -> Unit,
    onValidationErrors: (
        titleError: String?,
        bodyError: String?,
        securityError: String?) -> Unit) {
    // The title and security are read at click time, before the asynchronous JavaScript result
    // arrives.
    val noteState = viewModel.noteUiState.value
    // The callback receives the JSON serialization of the editor content as a string, which is why
    // it is decoded before use.
    webView?.evaluateJavascript("tinymce.activeEditor.getContent();") { raw ->
        val content = raw.decodeEscapedHtml().trim()

        // Body validation uses the editor's returned content, not noteState.body, which only
        // seeded the editor.
        val titleValidation = validateRequiredField(noteState.title, "Enter a title")
        val bodyValidation = validateRequiredField(content, "Enter body text")

        // The security level comes only from the view model state, because this form offers no way
        // to pick it.
        val securityValidation = validateRequiredField(noteState.security, "Select a security level")

        // All three checks run before anything is reported, so every failing field is flagged in
        // one pass rather than one at a time.
        if (!titleValidation.isValid ||
            !bodyValidation.isValid ||
            !securityValidation.isValid) {

            // All three messages are passed together, so the form replaces every field's error
            // state at once.
            onValidationErrors(
                titleValidation.errorMessage,
                bodyValidation.errorMessage,
                securityValidation.errorMessage
            )
            return@evaluateJavascript
        }

        // An editor the user has cleared can return "<p><br></p>", which is markup with no text
        // and can pass a plain required-field check, so it is rejected here.
        if (content.isBlank() || content == "<p><br></p>") {
            onInvalidBody()
            return@evaluateJavascript
        }

        // noteID 0 marks a new note. onSuccess and onError are forwarded unchanged, so the view
        // model's result drives the toast and navigation.
        viewModel.addNote(
            ClientNotesModel(
                noteID = 0,
                parentID = noteState.parentID,
                title = noteState.title,
                body = content,
                author = noteState.author,
                security = noteState.security
            ),
            onSuccess,
            onError
        )
    }
}
