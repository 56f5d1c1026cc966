/*
 * Shows and saves the edit form for one client note. EditClientNote loads the note by its ID, puts
 * the signed-in user's full name in the author field, and loads the client that owns the note. It
 * then shows a spinner, the form or an error text. EditNoteContent draws the form: header
 * navigation, title, a rich-text body held in a WebView editor, and a security dropdown. saveNote
 * reads the body from that editor with JavaScript, checks all three fields and hands a
 * ClientNotesModel to the view model. The loads run in a chain: the loaded note supplies the
 * client ID, the client ID starts the client load, and the client's type decides which header
 * options appear.
 */
package com.evrevik.portal.ui.client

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
import com.evrevik.portal.models.ClientNotesModel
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
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.ui.shared.getNotesOptions
import com.evrevik.portal.utils.HtmlTextEditor
import com.evrevik.portal.utils.decodeEscapedHtml
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ClientNotesViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.UserViewModelFactory

/**
 * Entry composable for the screen. It starts the loads in LaunchedEffect blocks and shows a
 * spinner, the form or an error depending on the loading flag and whether a note exists.
 */
@Composable
fun EditClientNote(
    navController: NavController,
    noteID: String,
    viewModel: ClientNotesViewModel,
    clientsViewModel: ClientsViewModel
) {
    // Read on every composition. clientID is derived from it, so the client load cannot start
    // until a note is present.
    val currentNote = viewModel.currentNote.value
    val toastViewModel = viewModel<ToastViewModel>()
    val userService = RetrofitClient.createService(UserService::class.java)

    // Get author name from userID
    val userObject = remember {mutableStateOf<UserModel?>(null)}
    val client by clientsViewModel.client.collectAsState()
    val clientType = remember { mutableStateOf("") }
    val isLoading by viewModel.loading.collectAsState()
    // noteID must be a numeric string; toInt() throws for anything else, both here and when the
    // form is built below.
    LaunchedEffect(noteID) {
        viewModel.getNote(noteID.toInt())
    }
    // The empty string marks a parent that is not known yet; the effect below skips it.
    val clientID = currentNote?.parentID ?: ""
    // Keyed on Unit, so this runs once while the screen stays in composition. With no stored user
    // ID nothing happens. A response that is not successful leaves the author unchanged and shows
    // no toast. Only a thrown exception, such as a network failure, produces the error toast.
    LaunchedEffect(Unit) {
        try {
            TokenManager.getUserId()?.let {
                val userResponse = userService.getUser(it)
                if (userResponse.isSuccessful) {
                    userObject.value = userResponse.body()
                    userObject.value?.let {
                        viewModel.updateAuthor("${it.firstName} ${it.lastName}")
                    }
                }
            }
        }
        catch (e: Exception) {
            toastViewModel.showToast("Failed to load user!", ToastType.Error)
        }
    }
    // Keyed on clientID, so it runs again when the loaded note changes the value from "" to a real
    // ID, such as "42". It first sets the parent on the note state and then fetches that client.
    LaunchedEffect(clientID) {
        if (clientID.isNotEmpty()) {
            viewModel.setParentID(clientID)
            clientsViewModel.getClient(clientID)
        }
    }
    // Makes sure clientType is taken from the first non-null client only. Later client emissions
    // do not overwrite it.
    val hasClientBeenLoaded = remember { mutableStateOf(false) }
    LaunchedEffect(client) {
        if (!hasClientBeenLoaded.value && client != null) {
            hasClientBeenLoaded.value = true
            clientType.value = client!!.type
        }
    }

    // Animates only when isLoading changes. A finished load with no note falls through to the
    // error text.
    Crossfade(targetState = isLoading) { loading ->
        if (loading) {
            // Show loading state
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else if (currentNote != null) {
            // Show the main content
            EditNoteContent(navController, noteID.toInt(), clientID, clientType.value, viewModel, toastViewModel)
        } else {
            // Show error state
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text("Note not found or failed to load", color = Color.Red)
            }
        }
    }

    // Shows toasts raised by both the author lookup and the save path.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

/**
 * Builds the editable form from the view model's noteUiState, so the field callbacks and saveNote
 * work on the same state.
 */
@Composable
private fun EditNoteContent(controller: NavController, noteID: Int, clientID: String, clientType: String, viewModel: ClientNotesViewModel, toastViewModel: ToastViewModel) {
    // Initialize UserViewModel with factory
    val context = LocalContext.current
    val preferences = remember { UserPreferences(context) }
    val userService = RetrofitClient.createService(UserService::class.java)
    // Returns the UserViewModel held by the current ViewModelStoreOwner. The factory is used only
    // when that instance is first created.
    val userViewModel: UserViewModel = viewModel(
        factory = UserViewModelFactory(userService, preferences)
    )
    val noteUiState = viewModel.noteUiState.value
    val isSaving = remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    // WebView reference for TinyMCE
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    // Starts on "Notes" because this screen belongs to the client's notes section.
    var selectedMenuOption by remember { mutableStateOf("Notes") }
    // Empty until the getAccessLevel callback returns. The header and security options are first
    // built with "" and rebuilt when the level arrives.
    var accessLevel by remember { mutableStateOf("") }
    // A null value means no error. These three values are set only by the save path and stay until
    // the next save attempt replaces them.
    val titleError = remember { mutableStateOf<String?>(null) }
    val htmlError = remember { mutableStateOf<String?>(null) }
    val securityError = remember { mutableStateOf<String?>(null) }

    // Load access level on first composition
    LaunchedEffect(Unit) {
        userViewModel.getAccessLevel { level ->
            accessLevel = level
        }
    }

    // Choosing a header option navigates to that client section for clientID. "Tasks" goes to the
    // clientView route. "Notes" navigates as well, even though this screen is already in that
    // section. A name that matches no case only changes the selected label.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
    ) {
        // Header dropdown menu
        HeaderDropdown(
            selectedOption = selectedMenuOption,
            options = getClientViewOptions(accessLevel, clientType),
            getDisplayName = { it },
            onOptionSelected = { option ->
                selectedMenuOption = option
                when (option) {
                    "Quotes" -> controller.navigate(RouteBuilder.clientQuotes(clientID))
                    "Phone Numbers" -> controller.navigate(RouteBuilder.clientPhones(clientID))
                    "Contacts" -> controller.navigate(RouteBuilder.clientContacts(clientID))
                    "Edit" -> controller.navigate(RouteBuilder.clientEdit(clientID))
                    "Notes" -> controller.navigate(RouteBuilder.clientNotes(clientID))
                    "Tasks" -> controller.navigate(RouteBuilder.clientView(clientID))
                    "Users" -> controller.navigate(RouteBuilder.clientUsers(clientID))
                    "Work Orders" -> controller.navigate(RouteBuilder.clientWorkOrders(clientID))
                    "Locations" -> controller.navigate(RouteBuilder.clientLocations(clientID))
                    "Attachments" -> controller.navigate(RouteBuilder.clientAttachments(clientID))
                    "Payments" -> controller.navigate(RouteBuilder.clientPayments(clientID))
                }
            },
            modifier = Modifier.fillMaxWidth()
        )
        // The card has no title. Its fields write through to the view model, except the body,
        // which lives in the WebView until it is saved.
        StandardCard(
            title = {},
            fields = {
                Column {
                    // Note Title
                    FloatingLabeledTextField(
                        value = noteUiState.title,
                        onValueChange = { viewModel.updateTitle(it) },
                        label = "Title",
                        placeholder = "Enter a title",
                        isError = titleError.value != null,
                        errorMessage = titleError.value
                    )
                    Spacer(modifier = Modifier.height(16.dp))

                    // HTML Text Editor
                    HtmlTextEditor(
                        value = noteUiState.body,
                        label = "Body",
                        placeholder = "Enter note body...",
                        webViewRef = webViewRef,
                        isError = htmlError.value != null,
                        supportingText = htmlError.value
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // Security with dropdown menu
                    NotesDropdownMenuBox(
                        value = noteUiState.security,
                        options = getNotesOptions(accessLevel),
                        onOptionSelected = { viewModel.updateSecurity(it) },
                        isError = securityError.value != null,
                        errorMessage = securityError.value
                    )
                }
            },
            buttons = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    // isSaving is set before saveNote starts. Each of the four callbacks sets it
                    // back to false, so the button leaves its saving text once any outcome
                    // arrives.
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
                                onInvalidBody =  {
                                    htmlError.value = "Note body is required."
                                    isSaving.value = false
                                },
                                onValidationErrors = { title, body, security ->
                                    titleError.value = title
                                    htmlError.value = body
                                    securityError.value = security
                                    isSaving.value = false
                                }
                            )
                        },
                        isSaving = isSaving.value,
                        text = "Save Note",
                        savingText = "Saving..."
                    )
                }
            }
        )
    }
}

/**
 * Saves the edited note. Title, security, parent and author come from the view model state; the
 * body comes from the editor's current HTML. Exactly one callback reports the result, unless
 * webView is null.
 */
private fun saveNote(
    noteID: Int,
    webView: WebView?,
    viewModel: ClientNotesViewModel,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
    onInvalidBody: () -> Unit,
    onValidationErrors: (String?, String?, String?) -> Unit
) {
    // The state is captured before the asynchronous JavaScript call. A title typed while the call
    // is pending is not part of this save.
    val state = viewModel.noteUiState.value

    // evaluateJavascript returns the script result JSON-encoded, which is why decodeEscapedHtml
    // runs on it before trimming.
    webView?.evaluateJavascript("tinymce.activeEditor.getContent();") { value ->
        val bodyHtml = decodeEscapedHtml(value).trim()
        val titleValidation = validateRequiredField(state.title, "Enter a title")
        val bodyValidation = validateRequiredField(bodyHtml, "Enter body text")
        val securityValidation = validateRequiredField(state.security, "Select a security level")

        if (titleValidation.isValid && bodyValidation.isValid && securityValidation.isValid) {
            // This runs after all three required checks pass. An editor body made up only of an
            // empty paragraph with a line break still counts as empty.
            if (bodyHtml.isBlank() || bodyHtml == "<p><br></p>") {
                onInvalidBody()
                // Leaves only the JavaScript callback. No note is built and onValidationErrors is
                // not called.
                return@evaluateJavascript
            }

            // noteID comes from the route argument. Every other field except the body is copied
            // from the captured state.
            val note = ClientNotesModel(
                noteID = noteID,
                parentID = state.parentID,
                title = state.title,
                body = bodyHtml,
                author = state.author,
                security = state.security
            )
            // The view model reports the result through the same onSuccess and onError callbacks
            // the screen passed in.
            viewModel.saveNote(note, onSuccess, onError)
        } else {
            // Each field receives its own validation message, and the screen replaces all three of
            // its error values with them.
            onValidationErrors(
                titleValidation.errorMessage,
                bodyValidation.errorMessage,
                securityValidation.errorMessage
            )
        }
    }
}
