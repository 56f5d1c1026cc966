/*
 * Builds the screen for writing a new message, a reply or a forward, and sends it through
 * MessagesViewModel. ComposeMessage fetches the original message when messID names one, loads the
 * sender ID and the user list, and then shows a spinner, an error text or the form.
 * ComposeMessageContent binds the recipient and subject to the view model's messageUiState and
 * prefills them once for the given type. The body is kept in a WebView editor, and addMessage
 * reads it from there when Send is pressed. addMessage then validates all three fields, builds a
 * ComposeMessageModel and passes it to composeMessage, whose callbacks clear the loading state and
 * show a toast or field errors.
 */
package com.evrevik.portal.ui.messages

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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.ImageLoader
import com.evrevik.portal.models.ComposeMessageModel
import com.evrevik.portal.models.DropdownOption
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.SearchableUserDropDownMenu
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.HtmlTextEditor
import com.evrevik.portal.utils.decodeEscapedHtml
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.utils.validateRequiredIntField
import com.evrevik.portal.viewmodels.MessagesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import okhttp3.OkHttpClient

@Composable
fun ComposeMessage(
    navController: NavController,
    messID: String,
    type: String,
    viewModel: MessagesViewModel
) {
    // Read on each recomposition, and used only to decide whether the form or the error text is
    // shown.
    val message = viewModel.currentMessage.value
    val isLoading by viewModel.loading.collectAsState()

    // Keyed on messID, so a new ID fetches again. A blank ID or "0" skips the fetch because a new
    // message has nothing to load, and any other ID must parse as an integer here.
    LaunchedEffect(messID) {
        if (messID.isNotBlank() && messID != "0") {
            viewModel.getMessage(messID.toInt(), type);
        }
    }
    // Runs once when the screen enters composition. The sender ID is stored before the user list
    // is requested, and when no user ID is stored both steps are skipped.
    LaunchedEffect(Unit) {
        try {
            val userID = TokenManager.getUserId()
            if (userID != null) {
                viewModel.updateFromUserID(userID)
                viewModel.getUserList()
            }
        } catch (e: Exception) {
            // Failures while loading the sender and user list are ignored
        }
    }

    // While the view model's loading flow is true, only the spinner is drawn.
    if (isLoading) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    } else {
        // "0" marks a new message, so the form shows without a loaded message. For example, messID
        // "42" with a fetch that ended without a message shows the red text.
        if (message != null || messID == "0") {
            ComposeMessageContent(
                controller = navController,
                type = type,
                model = viewModel
            )
        }
        else {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text("Message not found or failed to load", color = Color.Red)
            }
        }
    }
}

@Composable
private fun ComposeMessageContent(
    controller: NavController,
    type: String,
    model: MessagesViewModel
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so toasts live
    // in that scope.
    val toastViewModel: ToastViewModel = viewModel()

    val scrollState = rememberScrollState()

    // Every field value in the form below is drawn from this state, and the send handler reads
    // recipient and subject from it too.
    val messageUiState = model.messageUiState.value

    // HtmlTextEditor receives this holder, and addMessage reads the editor content from it at send
    // time.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }

    val userList by model.userList.collectAsState()
    val userOptions = remember { mutableStateOf<List<DropdownOption>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    var toUserIDError by remember { mutableStateOf<String?>(null) }
    var subjectError by remember { mutableStateOf<String?>(null) }
    var bodyError by remember { mutableStateOf<String?>(null) }

    // Rebuilds the dropdown options whenever the user list emits. Each ID is turned into a string
    // value, and onSelect parses it back with toInt.
    LaunchedEffect(userList) {
        val options = userList.map {
            DropdownOption(
                value = it.userID.toString(),
                label = it.userName,
                icon = it.userPhoto
            )
        }
        userOptions.value = options
    }

    // Subject and body are prefilled only once, also across configuration changes
    var isPreFilled by rememberSaveable { mutableStateOf(false) }

    // Reruns when type or body changes, but the isPreFilled guard lets only the first run write.
    // Whatever subject and body hold at that moment are used. For a reply to subject "Hi" the
    // subject becomes "Reply: Hi", and a reply leaves toUserID as the state already holds it.
    LaunchedEffect(type, messageUiState.body) {
        if (!isPreFilled) {
            when (type) {
                "Reply" -> {
                    model.updateSubject("Reply: ${messageUiState.subject}")
                    model.updateBody("<br /><br />${messageUiState.body}")
                }
                "Forward" -> {
                    // A forward starts with no recipient, because 0 means none chosen.
                    model.updateToUserID(0)
                    model.updateSubject("Forward: ${messageUiState.subject}")
                   model.updateBody("<br /><br />---------- Forwarded message ---------" +
                            "<br /><br />${messageUiState.body}")
                }
                else -> {
                    // Any type other than "Reply" or "Forward" starts with an empty form.
                    model.updateToUserID(0)
                    model.updateSubject("")
                    model.updateBody("")
                }
            }
            // Set after the first write, so later body changes do not overwrite what the user
            // typed.
            isPreFilled = true
        }
    }

    val context = LocalContext.current

    // Built once per entry into composition with a default OkHttpClient and passed to the dropdown
    // to load user photos.
    val imageLoader = remember {
        ImageLoader.Builder(context)
            .okHttpClient {
                OkHttpClient.Builder()
                    .build()
            }
            .build()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
    ) {
        StandardCard(
            title = {
                Text("Compose Message")
            },
            content = {
                Column {
                    SearchableUserDropDownMenu(
                        label = "To",
                        placeholder = "Select a user",
                        selectedValue = if (messageUiState.toUserID == 0) "" else messageUiState.toUserID.toString(),
                        options = userOptions.value,
                        getOptionValue = { it.value },
                        getOptionLabel = { it.label },
                        getOptionIconUrl = {it.icon},
                        imageLoader = imageLoader,
                        onSelect = {
                            model.updateToUserID(it.toInt())
                            toUserIDError = null
                        },
                        isError = toUserIDError != null,
                        isErrorMessageVisble = toUserIDError != null,
                        errorMessage = toUserIDError
                    )

                    Spacer(modifier = Modifier.height(16.dp))
                    // Typing in the subject clears its error at once, and the same happens when a
                    // recipient is picked.
                    FloatingLabeledTextField(
                        value = messageUiState.subject,
                        onValueChange = {
                            model.updateSubject(it)
                           subjectError = null
                        },
                        label = "Subject",
                        placeholder = "Enter a subject",
                        isError = subjectError != null,
                        errorMessage = subjectError
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // The body is passed only as content and no change callback is given, so edits
                    // stay in the WebView until addMessage reads them.
                    HtmlTextEditor(
                        value = messageUiState.body,
                        label = "Body",
                        placeholder = "Enter a message...",
                        webViewRef = webViewRef,
                        isError = bodyError != null,
                        supportingText = bodyError
                    )
                }
            },
            trailingContent = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    // isLoading is raised before sending, and each callback that addMessage can
                    // call lowers it again.
                    PrimarySubmitButton(
                        onClick = {
                            isLoading.value = true
                            addMessage(
                                webView = webViewRef.value,
                                viewModel = model,
                                toUserID = messageUiState.toUserID,
                                subject = messageUiState.subject,
                                onSuccess = { message ->
                                    isLoading.value = false
                                    toastViewModel.showToast(message, ToastType.Success)
                                    controller.navigate(RouteBuilder.messages()) {
                                        // inclusive also removes the matched compose entry from
                                        // the back stack, and launchSingleTop keeps a second
                                        // messages screen from stacking on top.
                                        popUpTo(RouteBuilder.composeMessage("{type}", "{messID}")) { inclusive = true }
                                        launchSingleTop = true
                                    }
                                },
                                onError = { errorMessage ->
                                    isLoading.value = false
                                    toastViewModel.showToast(errorMessage, ToastType.Error)
                                },
                                onInvalidBody = {
                                    isLoading.value = false
                                    bodyError = "Body is required."
                                },
                                onValidationErrors = { toUserIDErr, subjectErr, bodyErr ->
                                    isLoading.value = false
                                    toUserIDError = toUserIDErr
                                    subjectError = subjectErr
                                    bodyError = bodyErr
                                }
                            )
                        },
                        label = "Send Message",
                        loadingLabel = "Sending...",
                        isLoading = isLoading.value
                    )
                }
            }
        )
    }
    // Toasts added by the send callbacks are drawn here, and dismissToast removes one by its
    // index.
    val alerts = toastViewModel.toasts
    ToastHost(
        alerts = alerts,
        onDismiss = { index -> toastViewModel.dismissToast(index) }
    )
}

/**
 * Reads the editor HTML through JavaScript, validates recipient, subject and body, and either
 * reports errors through the callbacks or hands a ComposeMessageModel to the view model. Exactly
 * one of the callbacks ends each send that reaches the JavaScript result.
 */
private fun addMessage(
    webView: WebView?,
    viewModel: MessagesViewModel,
    toUserID: Int,
    subject: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
    onInvalidBody: () -> Unit,
    onValidationErrors: (String?, String?, String?) -> Unit
) {
    // Taken when Send is pressed, before the asynchronous JavaScript result arrives, so validation
    // and fromUserID come from this snapshot.
    val messageUiState = viewModel.messageUiState.value

    // With a null webView the ?. call skips the whole block, so none of the callbacks run.
    // evaluateJavascript hands back the result JSON-encoded, and decodeEscapedHtml turns it into
    // plain HTML before trimming.
    webView?.evaluateJavascript("tinymce.activeEditor.getContent();") { rawHtml ->
        val body = decodeEscapedHtml(rawHtml).trim()
        // Recipient and subject are read from the view model state at send time. The body comes
        // only from the editor, not from messageUiState.body. A recipient of 0 is none chosen.
        val toUserIDValidation = validateRequiredIntField(messageUiState.toUserID, "Select a user")
        val subjectValidation = validateRequiredField(messageUiState.subject, "Enter a subject")
        val bodyValidation = validateRequiredField(body, "Enter body text")

        // All three results are checked together, so each failing field gets its message in the
        // same pass instead of one at a time.
        if (!toUserIDValidation.isValid || !subjectValidation.isValid || !bodyValidation.isValid) {
            onValidationErrors(
                toUserIDValidation.errorMessage,
                subjectValidation.errorMessage,
                bodyValidation.errorMessage
            )
            // Leaves only this lambda, so no message is sent.
            return@evaluateJavascript
        }

        // An editor holding only an empty paragraph counts as an empty body
        if (body.isNotBlank() && body != "<p><br></p>") {
            // fromUserID is the value stored by updateFromUserID when the screen opened. toUserID
            // and subject come from the parameters, which were taken from the same state at click
            // time.
            val messageModel = ComposeMessageModel(
                toUserID = toUserID,
                fromUserID = messageUiState.fromUserID,
                subject = subject,
                body = body
            )

            // The success text from the view model becomes the toast that is shown before
            // navigating away, and the error text becomes an error toast.
            viewModel.composeMessage(
                messageModel = messageModel,
                onSuccess = { message ->
                    onSuccess(message)
                },
                onError = { errorMessage ->
                    onError(errorMessage)
                }
            )
        } else {
            // Reached when the body passed validation but is only the empty editor paragraph, so
            // just the body error is set.
            onInvalidBody()
        }
    }
}
