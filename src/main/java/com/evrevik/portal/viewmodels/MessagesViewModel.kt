/*
 * Holds the state behind the message screens and turns user actions into MessageService calls,
 * each launched in viewModelScope. Paged data flows from loadMessages or searchMessages into the
 * message, page, count and folder-count flows. getMessage fills both currentMessage and the
 * editable messageUiState draft, which the update functions then change one field at a time. Every
 * network method sets loading before its work and clears it in finally; loadMessages and
 * getRecentMessages check that shared flag first and do nothing while it is set. Write actions
 * report their outcome through onSuccess and onError callbacks rather than through state.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.ComposeMessageModel
import com.evrevik.portal.models.FolderCounts
import com.evrevik.portal.models.MessagesModel
import com.evrevik.portal.models.UserListModel
import com.evrevik.portal.models.request.BulkActionRequest
import com.evrevik.portal.models.request.BulkDeleteRequest
import com.evrevik.portal.models.request.BulkMoveRequest
import com.evrevik.portal.models.request.MoveMessageRequest
import com.evrevik.portal.network.MessageService
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.uistates.MessageUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * messageService is internal, so code in the same module can reach the service this view model was
 * built with; userPreferences is only handed on to BaseViewModel.
 */
class MessagesViewModel(
    internal val messageService: MessageService,
    userPreferences: UserPreferences,
) : BaseViewModel(userPreferences) {

    /**
     * Message last fetched by getMessage; it is set to null when that fetch returns null or
     * throws, and left unchanged when no user ID is available.
     */
    private val _currentMessage = mutableStateOf<MessagesModel?>(null)
    val currentMessage: State<MessagesModel?> get() = _currentMessage

    /**
     * Current page of the selected folder or search. loadMessages and searchMessages replace it
     * whole, and empty it on their failure paths.
     */
    private val _messages = MutableStateFlow<List<MessagesModel>>(emptyList())
    val messages: StateFlow<List<MessagesModel>> get() = _messages

    /**
     * Kept apart from the paged list; only getRecentMessages writes it.
     */
    private val _recentMessages = MutableStateFlow<List<MessagesModel>>(emptyList())
    val recentMessages: StateFlow<List<MessagesModel>> get() = _recentMessages

    /**
     * Filled only on a successful user-list response, so a failed call keeps whatever list was
     * loaded before.
     */
    private val _userList = MutableStateFlow<List<UserListModel>>(emptyList())
    val userList: StateFlow<List<UserListModel>> = _userList

    /**
     * 1-based page index sent with list and search requests; setPage changes it only within
     * 1..totalPages and setPageSize resets it to 1.
     */
    internal val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> get() = _currentPage

    /**
     * Starts at 1, so before the first load setPage accepts page 1 only.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> get() = _totalPages

    /**
     * Item count across all pages, as reported by the server rather than the size of the current
     * page.
     */
    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> get() = _totalCount

    /**
     * List, search and single-message responses all carry these counts, so any of those calls that
     * succeeds updates them.
     */
    private val _folderCounts = MutableStateFlow(
        FolderCounts(inbox = 0, trash = 0, saved = 0, sent = 0)
    )
    val folderCounts: StateFlow<FolderCounts> = _folderCounts

    /**
     * The folder name is sent to the server as is.
     */
    internal val _folder = MutableStateFlow("Inbox")
    val folder: StateFlow<String> = _folder

    /**
     * searchField and searchValue are read only at the moment searchMessages launches; editing
     * them later does not affect a request already sent.
     */
    var searchField = mutableStateOf("")
    var searchValue = mutableStateOf("")

    /**
     * Draft used when viewing, replying or forwarding; getMessage replaces it whole, and the
     * update functions change one field each.
     */
    var messageUiState: MutableState<MessageUiState> = mutableStateOf(
        MessageUiState()
    )

    val logTitle: String = "MessagesViewModel"

    /**
     * Pages outside 1..totalPages are ignored without a reload. With totalPages 3, setPage(4) does
     * nothing and setPage(2) sets the page and reloads. After a response with totalCount 0,
     * totalPages is 0, so no page is accepted.
     */
    fun setPage(page: Int){
        if (page in 1.._totalPages.value)
        {
            _currentPage.value = page
            loadMessages() // reloads with new page
        }
    }

    /**
     * Exposes the pageSize inherited from BaseViewModel, which every list and search request
     * sends.
     */
    fun getCurrentPageSize(): Int = pageSize

    /**
     * The picked size applies to this list only; the list goes back to page 1 and reloads.
     */
    fun setPageSize(size: Int) {
        pageSize = size
        // Reset to 1 because the old page number can exceed the page count under the new size.
        _currentPage.value = 1
        loadMessages()
    }

    /**
     * Only records the folder; the page and the list stay as they are until loadMessages or
     * searchMessages runs with the new value.
     */
    fun setFolder(folder: String) {
        _folder.value = folder
    }

    fun loadMessages()
    {
        // The check runs before launching, so a call made while any request holds the loading flag
        // is dropped rather than queued.
        if (loading.value) return
        viewModelScope.launch {

            setLoading(true)
            try {
                // Folder, page and size are read when the request starts, so a later change
                // applies only to the next call.
                val result = safeApiCall {
                    messageService.getMessages(
                        folder = _folder.value,
                        page = _currentPage.value,
                        pageSize = pageSize
                    )

                }
                if (result != null) {
                    _messages.value = result.messages
                    // Ceiling division: with totalCount 45 and pageSize 20, (45 + 19) / 20 = 3
                    // pages. A pageSize of 0 would throw here, and the catch below would empty the
                    // list.
                    _totalPages.value = (result.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = result.totalCount
                    _folderCounts.value = result.folderCounts
                    // A successful but empty page still counts as no results.
                    setNoResults(result.messages.isEmpty())
                } else {
                    // A null result clears the list but leaves totalPages, totalCount and
                    // folderCounts from the previous load.
                    _messages.value = emptyList()
                    setNoResults(true)
                    Log.e(logTitle, "API returned null when loading paged messages.")
                }
            } catch (e: Exception) {
                _messages.value = emptyList()
                setNoResults(true)
                Log.e(logTitle, "Exception loading paged messages: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Has no loading check, so it runs even while another request is in flight. It uses the
     * current page as is and clears noResults before the request.
     */
    fun searchMessages() {
        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)
            try {
                val result = safeApiCall {
                    messageService.searchMessages(
                        folder = _folder.value,
                        field = searchField.value,
                        value = searchValue.value,
                        page = _currentPage.value,
                        pageSize = pageSize
                    )
                }
                if (result != null) {
                    _messages.value = result.messages
                    _totalPages.value = (result.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = result.totalCount
                    _folderCounts.value = result.folderCounts
                    setNoResults(result.messages.isEmpty())
                } else {
                    _messages.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Search error", e)
                _messages.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Shares the loading and noResults flags with the paged list, so a paged load in flight blocks
     * this call, and an empty recent list sets noResults for the screen.
     */
    fun getRecentMessages()
    {
        if (loading.value) return
        viewModelScope.launch {

            setLoading(true)
            try {
                val result = safeApiCall {
                    messageService.getRecentMessages()

                }
                if (result != null) {
                    _recentMessages.value = result.recentMessages
                    setNoResults(result.recentMessages.isEmpty())
                } else {
                    _recentMessages.value = emptyList()
                    setNoResults(true)
                    Log.e(logTitle, "API returned null when loading recent messages.")
                }
            } catch (e: Exception) {
                _recentMessages.value = emptyList()
                setNoResults(true)
                Log.e(logTitle, "Exception loading paged recent messages: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    fun getMessage(messID: Int, type: String = "") {
        viewModelScope.launch {
            setLoading(true)

            try {
                // With no user ID the coroutine returns here; finally still clears loading, and
                // currentMessage keeps its old value.
                val userId = TokenManager.getUserId() ?: return@launch

                val result = safeApiCall {
                    messageService.getMessage(messID, userId)
                }

                if (result != null) {
                    _currentMessage.value = result.message
                    _folderCounts.value = result.folderCounts
                    // The draft is first filled from the fetched message, and type then adjusts
                    // only the two user IDs.
                    val defaultUi = MessageUiState(
                        messID = result.message.messID,
                        toUserID = result.message.toUserID,
                        fromUserID = result.message.fromUserID,
                        messRead = result.message.messRead,
                        messDate = result.message.messDate,
                        folder = result.message.folder,
                        subject = result.message.subject,
                        body = result.message.body
                    )
                    messageUiState.value = defaultUi

                    // For a message from user 7 to user 3 opened by user 3: "Reply" sets to 7 and
                    // from 3, "Forward" sets to 0 and from 3, and any other type keeps 3 and 7 as
                    // loaded.
                    when (type) {
                        "Forward" -> {
                            updateToUserID(0)
                            updateFromUserID(userId)
                        }
                        "Reply" -> {
                            updateToUserID(result.message.fromUserID)
                            updateFromUserID(userId)
                        }
                    }
                }
                else {
                    Log.w(logTitle, "Message result was null for ID $messID")
                    _currentMessage.value = null
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error fetching message $messID: ${e.message}", e)
                _currentMessage.value = null
            } finally {
                setLoading(false)
            }
        }
    }

    fun deleteMessage(
        messId: Int,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall {
                    // Sends the folder currently selected in the view model, not the folder stored
                    // on the message.
                    messageService.deleteMessage(messId, _folder.value)
                }
                if (result != null && result.success == true) {
                    onSuccess(result.message)
                } else {
                    Log.e(logTitle, result?.message ?: "Failed to delete message.");
                    // The server's text goes only to the log; the caller always receives the fixed
                    // message.
                    onError("Failed to delete message.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting message", e);
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * moveFolder is the destination. onSuccess runs before loadMessages is called for the current
     * folder.
     */
    fun bulkMove(
        messageIds: List<Int>,
        moveFolder: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall {
                    // IDs are sent in the order given; an empty list is passed through unchanged.
                    messageService.bulkMove(BulkMoveRequest(messageIds, moveFolder)
                    )
                }
                if (result != null && result.success == true) {
                    onSuccess(result.message)
                    loadMessages() // refresh current folder
                } else {
                    onError(result?.message ?: "Failed to move messages.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Bulk move error", e)
                onError(e.message ?: "Unexpected error")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Uses the folder passed in rather than _folder, so the caller chooses which folder the IDs
     * are deleted from.
     */
    fun bulkDelete(
        messageIds: List<Int>,
        folder: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall {
                    messageService.bulkDelete(BulkDeleteRequest(messageIds, folder)
                    )
                }
                if (result != null && result.success == true) {
                    onSuccess(result.message)
                    loadMessages()
                } else {
                    onError(result?.message ?: "Failed to delete messages.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Bulk delete error", e)
                onError(e.message ?: "Unexpected error")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * The action string is passed to BulkActionRequest unchanged together with the IDs.
     */
    fun bulkAction(
        action: String,
        messageIds: List<Int>,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val result =  safeApiCall {
                    messageService.bulkAction(BulkActionRequest(action, messageIds))
                }
                if (result != null && result.success) {
                    onSuccess(result.message)
                    // Cleared first, so the reload isn't skipped.
                    setLoading(false)
                    loadMessages()
                } else {
                    onError(result?.message ?: "Failed to perform bulk action.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Bulk action error", e)
                onError(e.message ?: "Unexpected error")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Neither the list nor the folder counts are refreshed here; the caller must reload if the
     * screen shows trash.
     */
    fun emptyTrash(
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall {
                    messageService.emptyTrash()
                }
                if (result != null && result.success == true) {
                    onSuccess(result.message)
                } else {
                    Log.e(logTitle, result?.message ?: "Failed to empty trash.");
                    onError("Failed to empty trash.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while emptying trash", e);
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * The caller builds the request; nothing is reloaded after a successful move.
     */
    fun moveMessage(
        request: MoveMessageRequest,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ){
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall {
                    messageService.moveMessage(request)
                }
                if (result != null && result.success == true) {
                    onSuccess(result.message)
                } else {
                    Log.e(logTitle, result?.message ?: "Failed to move message.");
                    onError("Failed to move message.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while moving message", e);
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun composeMessage(
        messageModel: ComposeMessageModel,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ){
        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall {
                    messageService.composeMessage(messageModel)
                }
                if (result != null && result.success == true) {
                    onSuccess(result.message)
                } else {
                    Log.e(logTitle, result?.message ?: "Failed to send message.");
                    // Unlike delete, move and empty trash, the server's message reaches the caller
                    // when present, with the fixed text only as a fallback.
                    onError(result?.message ?: "Failed to send message.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while sending message", e);
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Calls the service directly and reads the response's status, body and message itself instead
     * of going through safeApiCall.
     */
    fun getUserList(){
        viewModelScope.launch {
            setLoading(true)
            try{
                val response = messageService.getUserList()
                // The body is checked for null in the same condition, so the !! below cannot fail.
                if (response.isSuccessful && response.body() != null) {
                    _userList.value = response.body()!!.users
                }
                else{
                   Log.w(logTitle, "Failed to load users: ${response.message()}")
                }
            }catch (e: Exception)
            {
                Log.e(logTitle, "Error loading user list: ${e.message}", e)
            }
            finally {
                setLoading(false)
            }
        }
    }

    /**
     * copy keeps every other field and sets a new state object, so observers of messageUiState see
     * the change. getMessage uses this for Reply and Forward.
     */
    fun updateToUserID(toUserID: Int) {
        messageUiState.value = messageUiState.value.copy(toUserID = toUserID)

    }

    fun updateFromUserID(fromUserID: Int) {
        messageUiState.value = messageUiState.value.copy(fromUserID = fromUserID)
    }

    /**
     * Replaces only the subject of the draft, keeping the user IDs and body.
     */
    fun updateSubject(subject: String) {

        messageUiState.value = messageUiState.value.copy(subject = subject)
    }

    /**
     * Replaces only the body of the draft; subject and user IDs keep their current values.
     */
    fun updateBody(body: String) {

        messageUiState.value = messageUiState.value.copy(body = body)
    }

}
