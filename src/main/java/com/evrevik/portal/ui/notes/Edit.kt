/*
 * Shows an edit screen for one client note. EditNote asks the view model to load the note by ID.
 * Once the note's parent ID is known, it loads the signed-in user to set the author name and
 * fetches the parent client. While loading it shows a spinner, and if no note is present it shows
 * a red message. Otherwise EditNoteContent binds the title to the view model and the body to an
 * HTML editor WebView. Saving reads the editor's HTML through JavaScript, validates the title and
 * body, and hands a ClientNotesModel to the view model, with callbacks that reset the saving flag
 * and show toasts.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrevik.portal.models.ClientNotesModel
import com.evrevik.portal.models.UserModel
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
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

@Composable
fun EditNote(
    noteID: String,
    viewModel: ClientNotesViewModel,
    clientsViewModel: ClientsViewModel
) {
    // This is read from view model state during composition, so the screen recomposes when the
    // loaded note changes. It stays null until loading succeeds.
    val currentNote = viewModel.currentNote.value
    // Within the same ViewModelStoreOwner, the viewModel() call in EditNoteContent returns this
    // same instance, so toasts from both composables share one list.
    val toastViewModel: ToastViewModel = viewModel()

    val userService = RetrofitClient.createService(UserService::class.java)
    val userData = remember { mutableStateOf<UserModel?>(null) }

    // This flag drives the Crossfade below and decides whether this composable or EditNoteContent
    // hosts the toasts.
    val isLoading = viewModel.loading.collectAsState()
    // Load note on enter
    LaunchedEffect(noteID) {
        // The ID must be numeric, because toInt throws otherwise. The effect reruns only when
        // noteID changes.
        viewModel.getNote(noteID.toInt())
    }

    // This is empty until a note with a parent loads. Using it as an effect key makes the user and
    // client loading run once the parent is known, and run again if the parent changes.
    val parentID = currentNote?.parentID ?: ""

    // Load current user, then the note's parent client
    LaunchedEffect(parentID) {
        // With no note yet, parentID is "" and the effect returns at once without calling any
        // service.
        if (parentID.isEmpty()) return@LaunchedEffect
        try {
            // A null user ID skips the user lookup but still sets the parent below. A non-numeric
            // ID throws and ends in the error toast.
            val idInt = TokenManager.getUserId()?.toInt()
            if (idInt != null) {
                val response = userService.getUser(idInt)
                if (response.isSuccessful) {
                    userData.value = response.body()
                    // The author becomes first and last name joined by one space, so a firstName
                    // of "A" and a lastName of "B" give "A B".
                    userData.value?.let { viewModel.updateAuthor(it.firstName + " " + it.lastName) }
                }
            }
            // This runs even if the user request failed or had no body. Only an exception skips
            // it.
            viewModel.setParentID(parentID)
            clientsViewModel.getClient(parentID)
        } catch (_: Exception) {
            // Any exception from the user lookup, from setting the parent or from fetching the
            // client lands here, so this message can also follow a failed client load.
            toastViewModel.showToast("Failed to load user!", ToastType.Error)
        }
    }

    // Loading takes priority over the missing-note state, so a null note shows the spinner until
    // loading ends.
    Crossfade(targetState = isLoading.value) { loading ->
        if (loading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (currentNote == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Note not found or failed to load", color = Color.Red)
            }
        } else {
            EditNoteContent(
                noteID = noteID.toInt(),
                viewModel = viewModel
            )
        }
    }
    // EditNoteContent has its own ToastHost, so this one appears only when that content is not
    // shown, which keeps two hosts from rendering the same toasts.
    if (isLoading.value || currentNote == null) {
        ToastHost(toasts = toastViewModel.toasts, onDismiss = { id -> toastViewModel.dismissToast(id) })
    }
}


@Composable
private fun EditNoteContent(
    noteID: Int,
    viewModel: ClientNotesViewModel
) {

    val toastViewModel: ToastViewModel = viewModel()
    // Shared UI state from ViewModel
    val noteUiState = viewModel.noteUiState.value
    // Local fields
    val isSaving = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    // This is passed to HtmlTextEditor. saveNote reads the body from whatever WebView it holds,
    // not from noteUiState.body.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }

    // Field errors
    val titleError = remember { mutableStateOf<String?>(null) }
    // Both errors keep showing until the next save attempt replaces them; typing does not clear
    // them.
    val bodyError  = remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
    ) {
        StandardCard(
            header = { Text("Edit Note") },
            content = {
                Column {
                    // Title
                    FloatingLabeledTextField(
                        label = "Title",
                        value = noteUiState.title,
                        onValueChange = { viewModel.updateTitle(it) },
                        placeholder = "Enter a title",
                        isError = (titleError.value != null),
                        supportingText = titleError.value
                    )

                    // This adds fixed spacing between the title field and the body editor.
                    Spacer(Modifier.height(16.dp))

                    // HTML body editor
                    HtmlTextEditor(
                        value = noteUiState.body,
                        label = "Body",
                        placeholder = "Enter note body...",
                        webViewRef = webViewRef,
                        isError = (bodyError.value != null),
                        supportingText = bodyError.value
                    )
                }
            },
            action = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // isSaving is set before the asynchronous save starts, and each of the four
                    // callbacks sets it back to false.
                    PrimarySubmitButton(
                        onClick = {
                            isSaving.value = true
                            saveNote(
                                noteID = noteID,
                                webView = webViewRef.value,
                                viewModel = viewModel,
                                onSuccess = { message ->
                                    isSaving.value = false
                                    toastViewModel.showToast(
                                        message = message,
                                        type = ToastType.Success
                                    )
                                },
                                onError = { errorMessage ->
                                    isSaving.value = false
                                    toastViewModel.showToast(
                                        message = errorMessage,
                                        type = ToastType.Error
                                    )
                                },
                                onInvalidBody = {
                                    bodyError.value = "Note body is required."
                                    isSaving.value = false
                                },
                                onValidationErrors = { titleErrorMsg, bodyErrorMsg ->
                                    titleError.value = titleErrorMsg
                                    bodyError.value  = bodyErrorMsg
                                    isSaving.value = false
                                }
                            )
                        },
                        loading = isSaving.value,
                        label = "Save Note",
                        loadingLabel = "Saving..."
                    )

                }
            }
        )
    }
    // While the form is shown, this is the only ToastHost on screen, so success and error toasts
    // from saving appear here.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { id -> toastViewModel.dismissToast(id) })
}

/**
 * Handles validation and saves the note via ViewModel.
 */
private fun saveNote(
    noteID: Int,
    webView: WebView?,
    viewModel: ClientNotesViewModel,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
    onInvalidBody: () -> Unit,
    onValidationErrors: (titleError: String?, bodyError: String?) -> Unit
) {
    // The title, parent, author and security values are captured before the script call. The model
    // is built from this snapshot rather than from state read when the callback fires.
    val currentState = viewModel.noteUiState.value
    // When no WebView is set, no script runs and no callback fires. The result arrives later on
    // the callback as a JSON-encoded string, which is decoded and trimmed before use.
    webView?.evaluateJavascript(
        "tinymce.activeEditor.getContent();"
    ) { rawHtml ->
        val htmlContent = rawHtml.decodeEscapedHtml().trim()

        // Both fields are validated before either result is checked, so title and body errors can
        // appear together.
        val titleResult = validateRequiredField(currentState.title, "Enter a title")
        val bodyResult = validateRequiredField(htmlContent, "Enter body text")
        if (!titleResult.isValid || !bodyResult.isValid) {
            // A valid field passes its errorMessage here, so a field that is now valid gets its
            // message replaced and an earlier error for it does not persist.
            onValidationErrors(
                titleResult.errorMessage,
                bodyResult.errorMessage
            )
            return@evaluateJavascript
        }

        // The editor's empty-paragraph markup "<p><br></p>" counts as an empty body here, so it
        // sets the body-required error instead of being saved.
        if (htmlContent.isBlank() || htmlContent == "<p><br></p>") {
            onInvalidBody()
            return@evaluateJavascript
        }

        // The note ID and the edited HTML body come from this screen. parentID, author and
        // security come from the UI state, for example the author set earlier through
        // updateAuthor.
        viewModel.saveNote(
            model = ClientNotesModel(
                noteID = noteID,
                parentID = currentState.parentID,
                title = currentState.title,
                body = htmlContent,
                author = currentState.author,
                security = currentState.security,
            ),
            onSuccess = onSuccess,
            onError = onError
        )
    }
}
