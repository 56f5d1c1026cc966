/*
 * Builds the screen for adding a note to one work order. AddWorkOrderNote loads the signed-in
 * user, whose name becomes the note's author, and the work order summary, whose status and type
 * shape the navigation menu. It then fades between a spinner and AddNoteContent, depending on the
 * notes view model's loading flow. AddNoteContent keeps the title and security level in
 * WorkOrderNotesViewModel's noteUiState, while the body lives only in a WebView HTML editor until
 * submit. On submit, addNote reads the editor's HTML through JavaScript, checks all three fields
 * and passes a new NotesModel to the view model, whose callbacks reset the form's busy flag, show
 * toasts and go to the notes list.
 */
package com.evrevik.portal.ui.workorders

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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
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
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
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

/**
 * The caller supplies the notes view model, so the author and parent ID set here are in the same
 * state that AddNoteContent later reads when building the note.
 */
@Composable
fun AddWorkOrderNote(  navController: NavController,
                       woID: Int,
                       viewModel: WorkOrderNotesViewModel){
    // Called with no key, this resolves to the same ToastViewModel instance that AddNoteContent
    // gets from the same ViewModelStoreOwner, so its toasts appear in the ToastHost below.
    val toastViewModel: ToastViewModel = viewModel()

    val userService = RetrofitClient.createService(UserService::class.java)
    // Holds the fetched user only long enough to build the author name; it stays null if there is
    // no user ID or the request fails.
    val user = remember{mutableStateOf<UserModel?>(null)}

    // While true, the whole form is swapped out for a spinner, so its remembered local state is
    // disposed and starts fresh when loading ends.
    val isLoading by viewModel.loading.collectAsState()

    // Both start empty and stay empty if the summary request fails; they feed
    // getWorkOrderViewOptions, so the header options can change once the summary arrives.
    val woStatus = remember{mutableStateOf("")}
    val woType = remember{mutableStateOf("")}


    // Keyed on Unit, so it runs once when first composed and does not rerun if woID changes.
    LaunchedEffect(Unit) {
        try{
            val userId = TokenManager.getUserId()
            if(userId != null){
                val response = userService.getUser(userId)
                if(response.isSuccessful){
                    user.value = response.body()
                    val userModel = user.value

                    userModel?.let{
                        // The author is first and last name joined by one space, e.g. firstName
                        // "Ana" and lastName "Li" give "Ana Li".
                        viewModel.updateAuthor("${it.firstName} ${it.lastName}")
                    }
                }
            }

            // The parent ID is set after the user lookup whether or not it succeeded or found a
            // user ID, and it is also set if that lookup throws.
            viewModel.updateParentID(woID)
        }
        catch(e: Exception){
            viewModel.updateParentID(woID)
            // Only a thrown exception shows this toast; an unsuccessful response or a missing user
            // ID leaves the author unchanged with no message.
            toastViewModel.showToast("Failed to load user!", ToastType.Error)
        }
    }

    // Keyed on woID, so a new ID refetches the summary; null status or type fields become empty
    // strings.
    LaunchedEffect(woID) {
        try {
            val workOrderService = RetrofitClient.createService(WorkOrderService::class.java)
            val response = workOrderService.getWorkOrderSummary(woID)

            if (response.isSuccessful) {
                response.body()?.let { workOrder ->
                    woStatus.value = workOrder.status ?: ""
                    woType.value = workOrder.type ?: ""
                }
            }
        } catch (e: Exception) {
            // Silent fail
        }
    }

    Crossfade(targetState = isLoading) { loading ->
        if (loading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            // Receives plain strings, so the form recomposes with new header options when the
            // summary fills woStatus and woType.
            AddNoteContent(
                navController = navController,
                woID = woID,
                woStatus = woStatus.value,
                woType = woType.value,
                noteViewModel = viewModel
            )
        }
    }

    // Shows toasts raised here and those raised inside AddNoteContent, since both share one
    // ToastViewModel.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = {toastViewModel.dismissToast(it)})
}

/**
 * Renders the navigation header and the note form; title and security are written to the view
 * model as they change, but the body is read from the editor only on submit.
 */
@Composable
private fun AddNoteContent(
    navController: NavController,
    woID: Int,
    woStatus: String,
    woType: String,
    noteViewModel: WorkOrderNotesViewModel
){
    val toastViewModel: ToastViewModel = viewModel()

    val context = LocalContext.current
    val userPreferences = remember {UserPreferences(context)}
    val userService = RetrofitClient.createService(UserService::class.java)
    // Rebuilt on every recomposition, but viewModel(factory) uses a factory only when no
    // UserViewModel exists yet for this owner.
    val userFactory = UserViewModelFactory(userService, userPreferences)
    val userViewModel: UserViewModel = viewModel(factory = userFactory)

    // Read while composing; the title field and security dropdown show these values.
    val noteState = noteViewModel.noteUiState.value
    // Drives the submit button's "Adding..." state; each addNote callback sets it back to false.
    var isAdding by remember{mutableStateOf(false)}
    val scrollState = rememberScrollState()
    // Shared with HtmlTextEditor and read by addNote to pull the body HTML out of the editor.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }

    // Starts as "Notes", the header entry this screen belongs under.
    val selectedOption = remember { mutableStateOf("Notes") }
    // Empty until getAccessLevel calls back; both the header options and the security options are
    // built from it.
    val userAccessLevel = remember { mutableStateOf("") }

    // A null value means no error is shown; these are set only by the submit callbacks and stay
    // set while the user edits.
    var titleError by  remember { mutableStateOf<String?>(null) }
    var bodyError by remember { mutableStateOf<String?>(null) }
    var securityError by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        userViewModel.getAccessLevel { accessLevel ->
            userAccessLevel.value = accessLevel
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxSize()
    ){
        // Picking an entry maps its label to a route for this work order and navigates; a label
        // with no match gives null and nothing happens.
        HeaderDropdown(
            selectedOption = selectedOption.value,
            options = getWorkOrderViewOptions(
                accessLevel = userAccessLevel.value,
                woStatus = woStatus,
                woType = woType
            ),
            optionLabel = { it },
            onOptionSelected = { option ->
                selectedOption.value = option

                val route = when (option) {
                    "Photos" -> RouteBuilder.workOrderPhotos(woID.toString())
                    "Details" -> RouteBuilder.workOrderDetails(woID.toString())
                    "Tech List" -> RouteBuilder.workOrderTechList(woID.toString())
                    "Scope of Work" -> RouteBuilder.workOrderSow(woID.toString())
                    "Edit" -> RouteBuilder.workOrderEdit(woID.toString())

                    "View" -> RouteBuilder.workOrderView(woID.toString())
                    "Notes" -> RouteBuilder.workOrderNotes(woID.toString())
                    "Attachments" -> RouteBuilder.workOrderAttachments(woID.toString())

                    else -> null
                }

                route?.let {
                    navController.navigate(it)
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        // Only this inner column scrolls, so the header dropdown stays fixed above the card.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState),
        ){
            StandardCard(
                header = {
                    Text(
                        text = "Add Work Order Note",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        textDecoration = TextDecoration.Underline
                    )
                },
                content = {
                    Column(){
                        FloatingLabeledTextField(
                            label = "Title",
                            value = noteState.title,
                            placeholderText = "Enter a title",
                            onValueChange = {noteViewModel.updateTitle(it)},
                            isError = titleError != null,
                            errorText = titleError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // No change callback is passed, so typing here does not update
                        // noteState.body; addNote reads the editor's content directly.
                        HtmlTextEditor(
                            value = noteState.body,
                            label = "Body",
                            placeholder = "Enter note body...",
                            webViewRef = webViewRef,
                            isError = bodyError != null,
                            supportingText = bodyError
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // The offered security levels depend on the user's access level, which is
                        // empty until it loads.
                        NotesDropdownMenuBox(
                            selectedOption = noteState.security,
                            options = getNotesOptions(userAccessLevel.value),
                            onOptionSelected = { selection ->
                                noteViewModel.updateSecurity(selection)
                            },
                            isError = securityError != null,
                            errorText = securityError
                        )
                    }
                },
                footer = {
                    Row(
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier.fillMaxWidth()
                    ){
                        PrimarySubmitButton(
                            isLoading = isAdding,
                            defaultText = "Add Note",
                            loadingText =  "Adding...",
                            onClick = {
                                isAdding = true

                                addNote(
                                    webView = webViewRef.value,
                                    viewModel = noteViewModel,
                                    onSuccess = { message ->
                                        isAdding = false
                                        toastViewModel.showToast(message, ToastType.Success)

                                        navController.navigate(RouteBuilder.workOrderNotes(woID.toString())){
                                            // Removing the add-note route from the back stack
                                            // (inclusive) means Back from the notes list does not
                                            // return to this form; launchSingleTop avoids stacking
                                            // a second notes list.
                                            popUpTo(RouteBuilder.createWorkOrderNote(woID.toString())){inclusive = true}
                                            launchSingleTop = true
                                        }
                                    },
                                    onError = {
                                        isAdding = false
                                        toastViewModel.showToast(it, ToastType.Error)
                                    },
                                    onInvalidBody = {
                                        bodyError = "Note body is required."
                                        isAdding = false
                                    },
                                    onValidationErrors = {titleErr, bodyErr, securityErr ->
                                        titleError = titleErr
                                        bodyError = bodyErr
                                        securityError = securityErr
                                        isAdding = false
                                    }
                                )
                            })
                    }
                }
            )
        }
    }
}

/**
 * Validation and saving run inside the evaluateJavascript callback, which Android calls on the UI
 * thread once the script returns its value.
 */
private fun addNote(
    webView: WebView?,
    viewModel: WorkOrderNotesViewModel,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
    onInvalidBody: () -> Unit,
    onValidationErrors: (titleError: String?, bodyError: String?, securityError: String?) -> Unit
){
    // Captured when the button is pressed, so title or security edits made while the script runs
    // are not included.
    val currentState = viewModel.noteUiState.value

    // Reads the current HTML from the TinyMCE editor inside the WebView
    webView?.evaluateJavascript("tinymce.activeEditor.getContent();") { rawHtml ->
        val cleanedHtml = rawHtml.decodeEscapedHtml().trim()

        // The error messages returned here go straight into the form's error states.
        val titleValidation = validateRequiredField(currentState.title, "Enter a title")
        val bodyValidation = validateRequiredField(cleanedHtml, "Enter body text")
        val securityValidation = validateRequiredField(currentState.security, "Select a security level")

        // When any field fails, all three error states are overwritten together, so a field fixed
        // since the last attempt gets its new message, or none.
        if (!titleValidation.isValid || !bodyValidation.isValid || !securityValidation.isValid) {
            onValidationErrors(
                titleValidation.errorMessage,
                bodyValidation.errorMessage,
                securityValidation.errorMessage
            )
            return@evaluateJavascript
        }

        // Catches an editor that looks empty but still holds markup: a cleared editor can return
        // "<p><br></p>", which passes the required check above but still counts as no body. This
        // path sets only the body error and leaves the title and security errors as they were.
        if (cleanedHtml.isBlank() || cleanedHtml == "<p><br></p>") {
            onInvalidBody()
            return@evaluateJavascript
        }

        // noteID 0 marks a new note, and the body is the cleaned editor HTML rather than
        // noteState.body.
        val newNote = NotesModel(
            noteID =  0,
            parentID = currentState.parentID,
            title = currentState.title,
            body = cleanedHtml,
            author = currentState.author,
            security = currentState.security
        )

        // The view model calls onSuccess with the message shown in the success toast, or onError
        // with the text for the error toast.
        viewModel.addNote(newNote, onSuccess, onError)
    }
}
