/*
 * Lets a user edit an existing work order note. EditWorkOrderNote loads the note by ID through
 * WorkOrderNotesViewModel and looks up the user whose ID TokenManager holds, so it can set the
 * note's author. It then shows a spinner, an error text or EditNoteContent, depending on the
 * loading flag and the note. EditNoteContent renders a header dropdown that navigates between work
 * order views, a title field, an HTML body editor held in a WebView and a security dropdown, with
 * options filtered by an access level fetched through UserViewModel. Save calls saveNote, which
 * reads the body from the editor, validates all three fields and either hands a NotesModel to the
 * view model or reports errors back through callbacks.
 */
package com.evrevik.portal.ui.workorders

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import com.evrevik.portal.ui.shared.getWorkOrderViewOptions
import com.evrevik.portal.utils.HtmlTextEditor
import com.evrevik.portal.utils.decodeEscapedHtml
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderNotesViewModel
import com.evrevik.portal.viewmodels.factories.UserViewModelFactory

//******************* *******************
//********* EDIT NOTE SUMMARY DATA CONTENT **********
//******************* *******************
//*****Contains Edit Note Summary Data View
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun EditWorkOrderNote(
    navController: NavController,
    noteID: String,
    viewModel: WorkOrderNotesViewModel
) {
    // Read during composition; the when block below uses it to pick between the error text and the
    // editor once loading has finished.
    val note = viewModel.currentNote.value
    // The Compose viewModel() call returns the instance scoped to the current ViewModelStoreOwner,
    // so toasts posted here and in EditNoteContent go to the same object.
    val toastViewModel: ToastViewModel = viewModel()
    // Used only by the user lookup in the LaunchedEffect(Unit) block below.
    val userService = RetrofitClient.createService(UserService::class.java)
    // Stays null until the user request succeeds with a body; stays null if it fails.
    val currentUser = remember { mutableStateOf<UserModel?>(null) }

    // Collected as Compose state, so each change of the loading flow recomposes this screen and
    // re-evaluates the when block.
    val isLoading = viewModel.loading.collectAsState()

    // Load the note when noteID changes
    LaunchedEffect(noteID) {
        // Re-runs whenever noteID changes; a non-numeric noteID makes toInt throw here.
        viewModel.getNoteAndSummary(noteID.toInt())
    }

    // Load current user info once
    LaunchedEffect(Unit) {
        try {
            // With no stored user ID the effect ends quietly: no request is made and no toast is
            // shown.
            val uid = TokenManager.getUserId() ?: return@LaunchedEffect
            val response = userService.getUser(uid)
            // An unsuccessful HTTP response is ignored without a toast; only a thrown exception
            // reaches the catch below.
            if (response.isSuccessful) {
                val user = response.body()
                currentUser.value = user
                user?.let {
                    // The author is set to the first and last name joined by one space, overriding
                    // whatever author the loaded note carried.
                    viewModel.updateAuthor("${it.firstName} ${it.lastName}")
                }
            }
        } catch (e: Exception) {
            toastViewModel.showToast("Failed to load user!", ToastType.Error)
        }
    }

    when {
        // Loading is checked first, so the spinner wins even when a note is already present.
        isLoading.value -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        // Reached only after loading has finished and no note is available.
        note == null -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Note not found or failed to load", color = Color.Red)
            }
        }
        else -> {
            // The work order ID comes from the note's parentID, while status and type come from
            // the view model; all three drive the header's navigation options.
            EditNoteContent(
                navController = navController,
                viewModel = viewModel,
                toastViewModel = toastViewModel,
                noteID = noteID.toInt(),
                workOrderID = note.parentID,
                woStatus = viewModel.woStatus.value,
                woType = viewModel.woType.value
            )
        }
    }
}

//******************* *******************
//********* EDIT NOTE SUMMARY DATA CONTENT **********
//******************* *******************
//*****Contains Edit Note Summary Data View
@Composable
private fun EditNoteContent(
    navController: NavController,
    viewModel: WorkOrderNotesViewModel,
    toastViewModel: ToastViewModel,
    noteID: Int,
    workOrderID: Int,
    woStatus: String,
    woType: String
) {
    // Provides the Context that UserPreferences needs; remember keeps one preferences object
    // across recompositions.
    val context = LocalContext.current
    val preferences = remember { UserPreferences(context) }
    val userService = RetrofitClient.createService(UserService::class.java)
    val factory = UserViewModelFactory(userService, preferences)
    // The factory is only used when no UserViewModel exists yet for this owner; later calls return
    // the existing instance.
    val userViewModel: UserViewModel = viewModel<UserViewModel>(factory = factory)

    // Holds the editable title, body, security, parentID and author; the fields below write back
    // through the viewModel.update calls.
    val noteState = viewModel.noteUiState.value

    // Save state
    var saving by remember { mutableStateOf(false) }

    // Scroll state
    val scrollState = androidx.compose.foundation.rememberScrollState()

    // Passed to HtmlTextEditor and read by saveNote, which gets the body from this WebView rather
    // than from noteState.body.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    // Starts at "Notes" so the header shows the section this screen belongs to; choosing an option
    // navigates away.
    var selectedOption by remember { mutableStateOf("Notes") }

    // Until the getAccessLevel callback fires, the header and security options are computed from
    // this initial value; they are recomputed once it changes.
    var accessLevel by remember { mutableStateOf("") }

    // Validation Error message states
    var titleError by remember { mutableStateOf<String?>(null) }
    // A null value means no error. A non-null message turns on isError and is shown as the field's
    // supporting text.
    var bodyError by remember { mutableStateOf<String?>(null) }
    var securityError by remember { mutableStateOf<String?>(null) }

    // Load access level once
    LaunchedEffect(workOrderID) {
        // Keyed on workOrderID, so the lookup runs once per work order. An exception thrown from
        // the call is swallowed and leaves accessLevel at its initial value.
        try {
            userViewModel.getAccessLevel { accessLevel = it }
        } catch (_: Exception) {}
    }


    // --- UI ---
    Column(modifier = Modifier.fillMaxSize()) {
        // Header dropdown
        HeaderDropdown(
            selectedOption = selectedOption,
            options = getWorkOrderViewOptions(accessLevel, woStatus, woType),
            getOptionText = { it },
            onOptionSelected = { option ->
                selectedOption = option

                when (option) {
                    "Photos" ->
                        navController.navigate(RouteBuilder.workOrderPhotos(workOrderID.toString()))

                    "Details" ->
                        navController.navigate(RouteBuilder.workOrderDetails(workOrderID.toString()))

                    "Tech List" ->
                        navController.navigate(RouteBuilder.workOrderTechList(workOrderID.toString()))

                    "Scope of Work" ->
                        navController.navigate(RouteBuilder.workOrderSow(workOrderID.toString()))

                    "Edit" ->
                        navController.navigate(RouteBuilder.workOrderEdit(workOrderID.toString()))

                    "View" ->
                        navController.navigate(RouteBuilder.workOrderView(workOrderID.toString()))

                    "Notes" ->
                        navController.navigate(RouteBuilder.workOrderNotes(workOrderID.toString()))

                    "Attachments" ->
                        navController.navigate(RouteBuilder.workOrderAttachments(workOrderID.toString()))
                }
            },
            modifier = Modifier.fillMaxWidth()
        )
        // Only this inner column scrolls, so the header dropdown stays fixed above the card.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            StandardCard(
                title = { Text("Edit Note") },
                content = {
                    Column {
                        // The field shows the view model's title, and every keystroke goes through
                        // updateTitle, so noteState stays the single source of the title.
                        val title = noteState.title
                        FloatingLabeledTextField(
                            value = title,
                            onValueChange = { viewModel.updateTitle(it) },
                            label = "Title",
                            placeholder = "Enter a title",
                            isError = titleError != null,
                            supportingText = titleError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // Body Editor
                        HtmlTextEditor(
                            value = noteState.body,
                            label = "Body",
                            placeholder = "Enter note body...",
                            webViewRef = webViewRef,
                            isError = bodyError != null,
                            supportingText = bodyError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // Security Dropdown
                        val security = noteState.security
                        // The security choices depend on accessLevel and change when it loads; a
                        // selection is stored through updateSecurity.
                        NotesDropdownMenuBox(
                            selectedOption = security,
                            options = getNotesOptions(accessLevel),
                            onOptionSelected = { viewModel.updateSecurity(it) },
                            isError = securityError != null,
                            supportingText = securityError
                        )
                    }
                },
                actions = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each callback passed to saveNote sets saving back to false. Success
                        // clears all three field errors, a save error leaves them unchanged and
                        // only shows a toast, and onInvalidBody marks only the body.
                        PrimarySubmitButton(
                            text = "Save",
                            onClick = {
                                saving = true
                                saveNote(
                                    webViewRef.value, viewModel, noteID,
                                    onSuccess = {
                                        saving = false
                                        titleError = null
                                        bodyError = null
                                        securityError = null
                                        toastViewModel.showToast(it, ToastType.Success)
                                    },
                                    onError = {
                                        saving = false
                                        toastViewModel.showToast(it, ToastType.Error)
                                    },
                                    onInvalidBody = {
                                        saving = false
                                        titleError = null
                                        securityError = null
                                        bodyError = "Note body is required."
                                    },
                                    onValidationErrors = { titleMsg, bodyMsg, securityMsg ->
                                        titleError = titleMsg
                                        bodyError = bodyMsg
                                        securityError = securityMsg
                                        saving = false
                                    }
                                )
                            },
                            isLoading = saving,
                            loadingText = "Saving..."
                        )
                    }
                }
            )
        }
    }

    // Shows the toasts from the shared toastViewModel, covering both the user-load failure and the
    // save results.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

//******************* *******************
//********* SAVE NOTE FUNCTION **********
//******************* *******************
/**
 * Reads the editor body, validates the fields and saves the note.
 */
private fun saveNote(
    webView: WebView?,
    viewModel: WorkOrderNotesViewModel,
    noteID: Int,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
    onInvalidBody: () -> Unit,
    onValidationErrors: (String?, String?, String?) -> Unit
) {
    // A snapshot taken before the asynchronous JavaScript call; title or security edits made while
    // it runs are not part of this save.
    val state = viewModel.noteUiState.value
    val editor = webView

    // WebView.evaluateJavascript runs asynchronously and calls back on the UI thread with the
    // result encoded as a JSON value, so the HTML arrives quoted and escaped. decodeEscapedHtml
    // turns it back into markup. With a null WebView nothing runs and no callback fires.
    editor?.evaluateJavascript("tinymce.activeEditor.getContent();") { html ->
        val bodyContent = decodeEscapedHtml(html).trim()

        // Validate all fields
        val titleValidation = validateRequiredField(state.title, "Enter a title")
        // The body is validated after decoding and trimming, so a body of only whitespace fails
        // the required check.
        val bodyValidation = validateRequiredField(bodyContent, "Enter body text")
        // Security comes from noteState, set by the dropdown; the message shown for it is "Select
        // a security level".
        val securityValidation = validateRequiredField(state.security, "Select a security level")

        // All three checks must pass; otherwise every field's message, or null for a valid field,
        // is returned together in the else branch.
        if (titleValidation.isValid && bodyValidation.isValid && securityValidation.isValid) {
            // Empty editor markup such as "<p><br></p>" is not blank, so it passes
            // validateRequiredField. This extra check catches that exact string and sends it to
            // onInvalidBody instead of saving it.
            if (bodyContent.isNotBlank() && bodyContent != "<p><br></p>") {
                val updatedNote = NotesModel(
                    noteID = noteID,
                    parentID = state.parentID,
                    title = state.title,
                    body = bodyContent,
                    author = state.author,
                    security = state.security
                )

                // The view model performs the save and passes its message string straight to
                // onSuccess or onError, which the screen shows as a toast.
                viewModel.saveNote(updatedNote, onSuccess, onError)
            } else {
                // Reports only the body as invalid; the caller sets the fixed message "Note body
                // is required." and clears the other two errors.
                onInvalidBody()
            }
        } else {
            // Pass all validation errors back to the content composable
            onValidationErrors(
                titleValidation.errorMessage,
                bodyValidation.errorMessage,
                securityValidation.errorMessage
            )
        }
    }
}
