/*
 * Builds the screen for adding a note to one client. AddClientNote first fetches the signed-in
 * user to set the note's author. It then records the client ID as the note's parent and asks the
 * clients view model for the client, showing a spinner or the form depending on the notes view
 * model's loading flag. AddNoteContent shows a header dropdown that moves between client sections,
 * a title field, an HTML editor hosted in a WebView and a security dropdown. Title and security
 * are written into the view model's noteUiState as they change, but the body is read from the
 * WebView only when addNote runs on submit.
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
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.NotesDropdownMenuBox
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.ui.shared.getNotesOptions
import com.evrevik.portal.uistates.ClientNoteUiState
import com.evrevik.portal.utils.HtmlTextEditor
import com.evrevik.portal.utils.decodeEscapedHtml
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ClientNotesViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.UserViewModelFactory

@Composable
fun AddClientNote(
    navController: NavController,
    clientID: String,
    viewModel: ClientNotesViewModel,
    clientsViewModel: ClientsViewModel,
) {
    // This call and the one in AddNoteContent both use viewModel() without a key, so under the
    // same ViewModelStoreOwner they get the same ToastViewModel. That is how toasts raised by the
    // form reach the ToastHost below.
    val toastViewModel: ToastViewModel = viewModel()
    // Used only by the first effect to fetch the signed-in user.
    val service = RetrofitClient.createService(UserService::class.java)

    // Holds the fetched user, whose only use here is building the author name.
    var user by remember { mutableStateOf<UserModel?>(null) }

    // Client
    val client by clientsViewModel.client.collectAsState()
    // Stays empty until the first client arrives, so the header options are first computed with an
    // empty client type.
    var clientType by remember { mutableStateOf("") }

    // Drives the Crossfade below; while true the form is replaced by a spinner.
    val loading by viewModel.loading.collectAsState()

    // Load user and client data once
    LaunchedEffect(Unit) {
        // The user is fetched before the parent ID is set and the client is requested, because
        // both steps run in sequence inside one coroutine.
        try {
            // With no stored user ID no request is made and no toast is shown, so the author stays
            // unset.
            val userID = TokenManager.getUserId()
            if (userID != null) {
                val response = service.getUser(userID)
                // An unsuccessful response is ignored silently; only a thrown exception reaches
                // the catch and its toast.
                if (response.isSuccessful) {
                    user = response.body()
                    user?.let {
                        // The author is stored as "first last", for example "Ada Lane" for first
                        // name Ada and last name Lane.
                        viewModel.updateAuthor("${it.firstName} ${it.lastName}")
                    }
                }
            }
        } catch (_: Exception) {
            toastViewModel.showToast("Failed to load user!", ToastType.Error)
            // The client still loads when fetching the user throws or the response is not
            // successful, with no author set.
        }

        try {
            // Both calls receive the same ID; addNote later reads parentID from noteUiState when
            // it builds the note.
            viewModel.updateParentID(clientID)
            viewModel.setParentID(clientID)
            clientsViewModel.getClient(clientID)
        } catch (_: Exception) {
            toastViewModel.showToast("Failed to load user!", ToastType.Error)
        }
    }

    // Handle client type once client is loaded
    var hasClientBeenLoaded by remember { mutableStateOf(false) }
    // This effect restarts on every new client value, but the flag lets only the first non-null
    // client set clientType. For example, a later refresh that emits a client of another type
    // leaves clientType unchanged.
    LaunchedEffect(client) {
        if (!hasClientBeenLoaded && client != null) {
            hasClientBeenLoaded = true
            clientType = client!!.type
        }
    }

    // UI transition
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            // Fills the screen so the progress indicator sits centred while loading.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            // While loading is true this branch leaves composition. Everything remembered inside
            // AddNoteContent, such as error messages, isAdding and the WebView reference,
            // therefore starts fresh when the form returns.
            AddNoteContent(
                navController,
                clientID,
                clientType,
                viewModel
            )
        }
    }

    // Shows the toasts queued on the shared ToastViewModel, including those raised from
    // AddNoteContent and addNote's callbacks.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

@Composable
private fun AddNoteContent(
    navController: NavController,
    clientID: String,
    clientType: String,
    model: ClientNotesViewModel,
) {
    // Resolves to the same ToastViewModel as AddClientNote, whose ToastHost displays these toasts.
    val toastViewModel: ToastViewModel = viewModel()

    // System
    val context = LocalContext.current
    // Remembered so one UserPreferences instance is kept across recompositions.
    val preferences = remember { UserPreferences(context) }
    val service = RetrofitClient.createService(UserService::class.java)
    // Used here only to fetch the access level that filters both dropdowns' options.
    val userViewModel: UserViewModel = viewModel(
        factory = UserViewModelFactory(
            userService = service,
            userPreferences = preferences
        )
    )

    // Note
    val noteState: ClientNoteUiState = model.noteUiState.value
    // Switches the submit button to its loading label; each of addNote's four callbacks sets it
    // back to false.
    var isAdding by remember { mutableStateOf(false) }

    // UI
    val scrollState = rememberScrollState()
    // HtmlTextEditor fills this with its WebView. While it is still null, addNote cannot read the
    // body and nothing is submitted.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    // Starts at "Notes" because this screen sits under the client's notes section.
    var headerTitle by remember { mutableStateOf("Notes") }
    // Empty until getAccessLevel calls back. The header and security options are computed from it,
    // so they recompose once it arrives.
    var accessLevel by remember { mutableStateOf("") }

    // Errors
    var titleError by remember { mutableStateOf<String?>(null) }
    // Error messages are set only from submit callbacks; editing a field does not clear them.
    var bodyError by remember { mutableStateOf<String?>(null) }
    var securityError by remember { mutableStateOf<String?>(null) }

    // Runs once per entry into composition; the callback stores the level, which recomposes the
    // dropdowns.
    LaunchedEffect(Unit) {
        userViewModel.getAccessLevel { newAccessLevel ->
            accessLevel = newAccessLevel
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Each known label navigates to that client section. A label not in the when only changes
        // the header text. Choosing "Notes" leaves this form for the notes list.
        HeaderDropdown(
            selected = headerTitle,
            options = getClientViewOptions(accessLevel, clientType),
            label = { it },
            onSelected = { item ->
                headerTitle = item
                when (item) {
                    "Tasks" -> navController.navigate(RouteBuilder.clientView(clientID))
                    "Locations" -> navController.navigate(RouteBuilder.clientLocations(clientID))
                    "Contacts" -> navController.navigate(RouteBuilder.clientContacts(clientID))
                    "Notes" -> navController.navigate(RouteBuilder.clientNotes(clientID))
                    "Phone Numbers" -> navController.navigate(RouteBuilder.clientPhones(clientID))
                    "Work Orders" -> navController.navigate(RouteBuilder.clientWorkOrders(clientID))
                    "Quotes" -> navController.navigate(RouteBuilder.clientQuotes(clientID))
                    "Payments" -> navController.navigate(RouteBuilder.clientPayments(clientID))
                    "Users" -> navController.navigate(RouteBuilder.clientUsers(clientID))
                    "Attachments" -> navController.navigate(RouteBuilder.clientAttachments(clientID))
                    "Edit" -> navController.navigate(RouteBuilder.clientEdit(clientID))
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, end = 0.dp, top = 0.dp, bottom = 8.dp)
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            StandardCard(
                header = {
                    Text("Add Note")
                },
                body = {
                    Column {
                        // Edits go straight into the view model, so addNote reads the title from
                        // noteUiState rather than from local state.
                        FloatingLabeledTextField(
                            label = "Title",
                            value = noteState.title,
                            onValueChange = model::updateTitle,
                            placeholder = "Enter a title",
                            isError = titleError != null,
                            errorMessage = titleError,
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // There is no change callback. The value only seeds the editor, and edits
                        // stay inside the WebView until addNote pulls them with JavaScript.
                        HtmlTextEditor(
                            value = noteState.body,
                            label = "Body",
                            placeholder = "Enter note body...",
                            webViewRef = webViewRef,
                            isError = bodyError != null,
                            supportingText = bodyError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // The chosen level is stored in the view model and read again by addNote
                        // at submit time.
                        NotesDropdownMenuBox(
                            selectedValue = noteState.security,
                            options = getNotesOptions(accessLevel),
                            onValueChange = model::updateSecurity,
                            isError = securityError != null,
                            errorMessage = securityError
                        )
                    }
                },
                footer = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // isAdding is raised before the JavaScript round trip, so the button shows
                        // "Adding..." while the editor content is read and the note is sent.
                        PrimarySubmitButton(
                            label = "Add Note",
                            loadingLabel = "Adding...",
                            onClick = {
                                isAdding = true
                                addNote(
                                    webView = webViewRef.value,
                                    viewModel = model,
                                    onSuccess = { msg ->
                                        isAdding = false
                                        toastViewModel.showToast(msg, ToastType.Success)
                                        navController.navigate(RouteBuilder.clientNotes(clientID)) {
                                            // Removes the add-note destination itself from the
                                            // back stack, so going back from the notes list does
                                            // not reopen this form.
                                            popUpTo(RouteBuilder.createClientNote(clientID)) { inclusive = true }
                                            // Keeps a second copy of the notes list from being
                                            // pushed if it is already on top.
                                            launchSingleTop = true
                                        }
                                    },
                                    onError = { err ->
                                        isAdding = false
                                        toastViewModel.showToast(err, ToastType.Error)
                                    },
                                    onInvalidBody = {
                                        titleError = null
                                        securityError = null
                                        bodyError = "Note body is required."
                                        isAdding = false
                                    },
                                    onValidationErrors = { titleErr, bodyErr, securityErr ->
                                        titleError = titleErr
                                        bodyError = bodyErr
                                        securityError = securityErr
                                        isAdding = false
                                    }
                                )
                            },
                            isLoading = isAdding,
                        )
                    }
                }
            )
        }
    }

}

/**
 * Reads the editor body from the WebView and validates title, body and security together. On
 * success it builds a new note and hands it to the view model, routing every outcome to one of the
 * caller's callbacks.
 */
private fun addNote(
    webView: WebView?,
    viewModel: ClientNotesViewModel,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
    onInvalidBody: () -> Unit,
    onValidationErrors: (String?, String?, String?) -> Unit
) {
    // The state is captured before the script runs, so title or security edits made during the
    // round trip are not included in the note.
    val state = viewModel.noteUiState.value

    // The callback runs on the UI thread and receives the script result as a JSON-encoded value,
    // which is decoded and trimmed before validation.
    webView?.evaluateJavascript("tinymce.activeEditor.getContent();") { rawHtml ->
        // Unescape any double-encoded HTML
        val cleanHtml = decodeEscapedHtml(rawHtml).trim()

        // Perform validation
        val titleValidation = validateRequiredField(state.title, "Enter a title")
        // This check alone does not catch an editor holding only an empty paragraph; the
        // placeholder check below handles that.
        val bodyValidation = validateRequiredField(cleanHtml, "Enter body text")
        val securityValidation = validateRequiredField(state.security, "Select a security level")

        // All three results are reported in one call, so every field's error is replaced at once,
        // including for fields that passed.
        if (!titleValidation.isValid || !bodyValidation.isValid || !securityValidation.isValid) {
            onValidationErrors(
                titleValidation.errorMessage,
                bodyValidation.errorMessage,
                securityValidation.errorMessage
            )
            // Returns from the callback lambda only, so no note is built.
            return@evaluateJavascript
        }

        // Check for blank or TinyMCE placeholder input
        if (cleanHtml.isBlank() || cleanHtml == "<p><br></p>") {
            // This check runs after the required-field check because the editor's empty paragraph
            // is non-blank text and passes that check. Title and security are valid here, so their
            // errors are cleared.
            onInvalidBody()
            return@evaluateJavascript
        }

        // parentID and author come from the first effect in AddClientNote. The author stays unset
        // if loading the user failed.
        val note = ClientNotesModel(
            noteID = 0,
            parentID = state.parentID,
            title = state.title,
            body = cleanHtml,
            author = state.author,
            security = state.security
        )

        // Success and failure come back only through these callbacks: success navigates to the
        // notes list with a toast, and failure shows an error toast.
        viewModel.addNote(note, onSuccess, onError)
    }
}
