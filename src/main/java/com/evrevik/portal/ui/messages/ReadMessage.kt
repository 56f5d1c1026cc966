package com.evrevik.portal.ui.messages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.evrevik.portal.R
import com.evrevik.portal.constants.BulkActionType
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.MessagesModel
import com.evrevik.portal.models.request.MoveMessageRequest
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.MoveMessageDialog
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getMoveFolderOptions
import com.evrevik.portal.ui.theme.BlueActive
import com.evrevik.portal.ui.theme.CyanInfo
import com.evrevik.portal.ui.theme.GreenWhatsapp
import com.evrevik.portal.ui.theme.PurpleAccent
import com.evrevik.portal.ui.theme.RedCritical
import com.evrevik.portal.utils.HtmlText
import com.evrevik.portal.viewmodels.MessagesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

@Composable
fun ReadMessageView(
    navController: NavController,
    messID: String,
    folder: String,
    viewModel: MessagesViewModel
) {
    val currentMessage = viewModel.currentMessage.value
    val loading by viewModel.loading.collectAsState()

    val timeZone = remember { mutableStateOf("") }

    // Fetch the message whenever the ID changes
    LaunchedEffect(messID) {
        // messID must be a decimal integer string, because toInt() throws on anything else. The
        // same conversion runs again when ReadMessageContent is composed.
        viewModel.getMessage(messID.toInt())
        // The folder comes from the route, so the sidebar highlight and the move options match the
        // folder the message was opened from.
        viewModel.setFolder(folder)
    }

    // Keyed on Unit, so the time zone is read once per entry into composition, not again when
    // messID changes. On an exception or a null result it keeps its initial value.
    LaunchedEffect(Unit) {
        try {
            TokenManager.getTimeZone()?.let {
                timeZone.value = it
            }
        } catch (e: Exception) {
            // Time zone stays empty if it can't be read
        }
    }

    // UI states
    when {
        // Loading is checked before the null case. While a fetch is running, this shows a spinner
        // instead of "not found" or a previously loaded message.
        loading -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        // This is reached only once loading has finished, so a null here means the fetch produced
        // no message.
        currentMessage == null -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Message not found or failed to load", color = Color.Red)
            }
        }

        else -> {
            ReadMessageContent(
                controller = navController,
                messId = messID.toInt(),
                timeZone = timeZone.value,
                model = viewModel,
            )
        }
    }
}

@Composable
private fun ReadMessageContent(
    controller: NavController,
    messId: Int,
    timeZone: String,
    model: MessagesViewModel,
) {
    // viewModel() resolves against the nearest ViewModelStoreOwner, so toasts share that owner's
    // lifetime rather than this composable's.
    val toastModel: ToastViewModel = viewModel()
    val message = model.currentMessage.value

    val folder by model.folder.collectAsState()
    val counts by model.folderCounts.collectAsState()

    var showDeleteDialog by remember { mutableStateOf(false) }
    var showMoveDialog by remember { mutableStateOf(false) }
    // targetFolder is not cleared on dismiss or success, so the next time the move dialog opens,
    // the last chosen folder is preselected.
    var targetFolder by remember { mutableStateOf("") }

    Column(Modifier.fillMaxSize()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item {
                    // The order is folder, then page 1, then load, so loadMessages sees the new
                    // folder and starts from the first page. This screen does not navigate away,
                    // so the open message stays shown.
                    MessageSidebar(
                        selectedFolder = folder,
                        inboxCount = counts.inbox,
                        sentCount = counts.sent,
                        savedCount = counts.saved,
                        trashCount = counts.trash,
                        onFolderSelected = { newFolder ->
                            model.setFolder(newFolder)
                            model.setPage(1)
                            model.loadMessages()
                        },
                        onComposeClick = {
                            controller.navigate(RouteBuilder.composeMessage("New", "0"))
                        },
                    )
                }

                item {
                    // message is non-null here because ReadMessageView composes this content only
                    // in its else branch, after the null check.
                    ReadMessageCard(
                        message = message!!,
                        folder = folder,
                        timeZone = timeZone,
                        onReply = {
                            controller.navigate(RouteBuilder.composeMessage("Reply", message.messID.toString()))
                        },
                        onForward = {
                            controller.navigate(RouteBuilder.composeMessage("Forward", message.messID.toString()))
                        },
                        onDelete = { showDeleteDialog = true },
                        onMarkUnread = {
                            model.bulkAction(BulkActionType.MARK_UNREAD, listOf(messId),
                                onSuccess = { toastModel.showToast(it, ToastType.Success) },
                                onError = { toastModel.showToast(it, ToastType.Error) })
                        },
                        onMove = { showMoveDialog = true },
                    )
                }
            }
        }
    }

    if (showDeleteDialog) {
        // The dialog closes on both success and error. Only success navigates to the message list,
        // because the deleted message can no longer be shown here.
        DeleteConfirmDialog(
            show = true,
            title = "Delete Message",
            text = "Are you sure you want to delete the message?",
            onDismiss = { showDeleteDialog = false },
            onConfirm = {
                model.deleteMessage(
                    messId = messId,
                    onSuccess = { message ->
                        showDeleteDialog = false
                        toastModel.showToast(message, ToastType.Success)
                        controller.navigate(RouteBuilder.messages())
                    },
                    onError = { errorMessage ->
                        showDeleteDialog = false
                        toastModel.showToast(errorMessage, ToastType.Error)
                    }
                )
            },
            confirmText = "Delete",
            cancelText = "Cancel",
            loadingText = "Deleting...",
        )
    }

    if (showMoveDialog) {
        // On success the message is fetched again and the selected folder switches to the target.
        // The sidebar and the move options then follow the message's new location. targetFolder is
        // read when the callback runs, so it holds the folder that was confirmed.
        MoveMessageDialog(
            show = true,
            selectedFolder = targetFolder,
            options = getMoveFolderOptions(currentFolder = folder),
            onSelectFolder = { targetFolder = it },
            onDismiss = { showMoveDialog = false },
            onConfirm = {
                moveMessage(
                    viewModel = model,
                    messID = messId,
                    folder = targetFolder,
                    onSuccess = { message ->
                        showMoveDialog = false
                        model.getMessage(messId)
                        model.setFolder(targetFolder)
                        toastModel.showToast(message, ToastType.Success)
                    },
                    onError = { error ->
                        showMoveDialog = false
                        toastModel.showToast(error, ToastType.Error)
                    }
                )
            }
        )
    }

    ToastHost(
        toasts = toastModel.toasts,
        onDismiss = { toastModel.dismissToast(it) }
    )
}

@Composable
fun ReadMessageCard(
    message: MessagesModel,
    folder: String,
    timeZone: String,
    onReply: () -> Unit,
    onForward: () -> Unit,
    onDelete: () -> Unit,
    onMarkUnread: () -> Unit,
    onMove: () -> Unit
) {
    // Blank name parts are not trimmed. For example, firstName "Ana" with an empty lastName gives
    // "Ana " with a trailing space.
    val fullName = "${message.firstName} ${message.lastName}"
    StandardCard(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        headerRight = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = 8.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = onMarkUnread,
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_unread),
                        contentDescription = "Mark as Unread",
                        modifier = Modifier.size(24.dp),
                        tint = BlueActive
                    )
                }

                // The comparison ignores case, so "Sent", "sent" and "SENT" all hide the move
                // button.
                if (folder.lowercase() != "sent") {
                    IconButton(onClick = onMove, modifier = Modifier.size(32.dp)) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_move),
                            contentDescription = "Move",
                            modifier = Modifier.size(20.dp),
                            tint = PurpleAccent
                        )
                    }
                }

                IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_transfer_delete),
                        contentDescription = "Delete",
                        modifier = Modifier.size(24.dp),
                        tint = RedCritical,
                    )
                }
            }
        },
        content = {
            Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                Text(
                    text = message.subject,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 12.dp)
                )

                Row(
                    modifier = Modifier.padding(bottom = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AsyncImage(
                        model = message.photoUrl,
                        contentDescription = "Sender Avatar",
                        modifier = Modifier
                            .size(36.dp)
                            .padding(end = 8.dp)
                    )
                    Text(fullName, fontWeight = FontWeight.Medium)
                }

                // isNotBlank treats a whitespace-only body as empty, so "  \n" shows the
                // placeholder instead of rendering empty HTML.
                if (message.body.isNotBlank()) {
                    HtmlText(html = message.body)
                } else {
                    Text("No message content", color = Color.Gray)
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Uses the time zone loaded in ReadMessageView, which keeps its initial value if
                // reading it failed.
                Text(
                    text = PublicFunctions.formatLongDateTime(timeZone, message.messDate),
                    color = Color.Gray,
                    fontSize = 12.sp,
                    textAlign = TextAlign.End,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        footer = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onReply, modifier = Modifier.size(32.dp)) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_reply),
                        contentDescription = "Reply",
                        tint = GreenWhatsapp
                    )
                }

                IconButton(onClick = onForward, modifier = Modifier.size(32.dp)) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_forward),
                        contentDescription = "Forward",
                        tint = CyanInfo
                    )
                }
            }
        }
    )
}

/**
 * Wraps the id and target folder into a single request. The success and error callbacks are passed
 * through to the view model unchanged.
 */
private fun moveMessage(viewModel: MessagesViewModel, messID: Int, folder: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
    val request = MoveMessageRequest(messID = messID, moveFolder = folder)
    viewModel.moveMessage(
        request = request,
        onSuccess = onSuccess,
        onError = onError
    )
}
