/*
 * Holds the state for listing, searching, viewing and editing the notes of one parent work order,
 * and sends each request through the note and work order services on the view model's coroutine
 * scope. loadNotes and searchNotes fill the list flow from parentID and the current page, so
 * setParentID must be called before either of them. setPage moves between pages and chooses
 * between search and plain loading. getNoteAndSummary fills noteUiState for editing, the update
 * methods change it one field at a time, and add, save and delete report their outcome through the
 * caller's callbacks.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.NotesModel
import com.evrevik.portal.network.WorkOrderNoteService
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.uistates.NoteUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class WorkOrderNotesViewModel(private val workOrderNoteService: WorkOrderNoteService, private val workOrderService: WorkOrderService, userPreferences: UserPreferences ) : BaseViewModel(userPreferences){

    /**
     * Stays 0 until setParentID runs, so a list request made earlier asks for the notes of parent
     * 0.
     */
    private var parentID : Int = 0

    /**
     * Set only by getNoteAndSummary and kept as fetched, while noteUiState holds the editable
     * copy.
     */
    private val _currentNote = mutableStateOf<NotesModel?>(null)
    val currentNote: State<NotesModel?> = _currentNote

    private val _workOrderNotes = MutableStateFlow<List<NotesModel>>(emptyList())
    val workOrderNotes: StateFlow<List<NotesModel>> = _workOrderNotes

    /**
     * Starts at 1. It is internal, so code in the same module can set it without the range check
     * that setPage applies.
     */
    internal val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    /**
     * The page count from the last successful list or search; setPage uses it as its upper bound.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    private val _totalCount = MutableStateFlow(0)
    val totalCount : StateFlow<Int> = _totalCount

    /**
     * The editable fields of the open note. Each update method replaces it with a changed copy, so
     * Compose sees a new value.
     */
    var noteUiState = mutableStateOf(
        NoteUiState()
    )

    /**
     * searchField and searchValue go straight to the search request.
     */
    var searchField = mutableStateOf("")
    var searchValue = mutableStateOf("")
    /**
     * Filled from the parent work order's summary in getNoteAndSummary, where a null status or
     * type becomes an empty string.
     */
    val woStatus = mutableStateOf("")
    val woType = mutableStateOf("")

    val logTitle = "WorkOrderNotesViewModel"

    fun setParentID(id: Int) {
        parentID = id
    }

    fun loadNotes(){

        // A call made while loading is already true is dropped, so one list request does not start
        // on top of another.
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)
            try {
                // A null result from safeApiCall is handled below in the same way as an empty
                // page.
                val result = safeApiCall { workOrderNoteService.getNotes(parentID, _currentPage.value, pageSize) }
                if (result != null) {
                    _workOrderNotes.value = result.notes
                    // Ceiling division: with totalCount 45 and pageSize 20, (45 + 19) / 20 = 3
                    // pages. A count of 0 gives 0 pages, which leaves setPage with no page it will
                    // accept.
                    _totalPages.value = (result.totalCount + pageSize - 1) / pageSize  // Number of pages
                    _totalCount.value = result.totalCount
                    // The no-results flag follows the notes on this page, not totalCount.
                    setNoResults(result.notes.isEmpty())
                } else {
                    _workOrderNotes.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                // On any exception the list is cleared, so notes from an earlier page or parent
                // are not left on screen after a failed call.
                Log.e("WorkOrderNotesViewModel", "Error loading notes", e)
                _workOrderNotes.value = emptyList()
                setNoResults(true)
            } finally {
                // Resetting loading in finally lets later calls get past the guard above, whatever
                // the outcome.
                setLoading(false)
            }
        }
    }

    fun searchNotes(){

        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)
            try {

                // Paging works as in loadNotes, but the page number comes from _currentPage. A new
                // search therefore starts at whatever page is current unless the caller sets the
                // page first.
                val result = safeApiCall { workOrderNoteService.searchNotes(parentID, searchField.value, searchValue.value, _currentPage.value, pageSize) }

                if (result != null){
                    _workOrderNotes.value = result.notes
                    _totalPages.value = (result.totalCount + pageSize - 1) / pageSize  // Number of pages
                    _totalCount.value = result.totalCount
                    setNoResults(result.notes.isEmpty())
                } else {
                    _workOrderNotes.value = emptyList()
                    setNoResults(true)
                }

            } catch (e: Exception){
                Log.e("WorkOrderNotesViewModel", "Error loading notes", e)
                _workOrderNotes.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }

    }

    fun getNoteAndSummary(noteID: Int) {
        // Loading is not checked here, so this can run alongside a list request.
        viewModelScope.launch {
            setLoading(true)
            try {
                val note = safeApiCall { workOrderNoteService.getNote(noteID) }
                if (note != null) {
                    _currentNote.value = note
                    noteUiState.value = NoteUiState(
                        noteID = note.noteID,
                        parentID = note.parentID,
                        title = note.title,
                        body = note.body,
                        security = note.security,
                        author = note.author
                    )

                    // A parentID of 0 skips the summary call. woStatus and woType then keep their
                    // earlier values, as they also do when the summary comes back null.
                    if (note.parentID != 0 ) {
                        val summary = safeApiCall { workOrderService.getWorkOrderSummary(note.parentID) }
                        if (summary != null) {
                            woStatus.value = summary.status ?: ""
                            woType.value = summary.type ?: ""
                        }
                    }

                } else {
                    // Set when the note request gives null rather than throwing.
                    _errorMessage.value = "Note not found"
                }
            } catch (e: Exception) {
                _errorMessage.value = "Error loading note: ${e.localizedMessage}"
                Log.e("WorkOrderNotesViewModel", "getNoteAndSummary exception", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * onSuccess gets the server's message. onError gets the server's message, a fixed text when
     * there is no response, or the exception message.
     */
    fun addNote(model: NotesModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall { workOrderNoteService.addNote(model) }

                // The response must be non-null and also report success. A response with success
                // false passes its own message to onError.
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Failed to add note."
                    Log.e("WorkOrderNotesViewModel", msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                Log.e("WorkOrderNotesViewModel", "Exception while adding note", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Same flow as addNote, but it sends the model to saveNote.
     */
    fun saveNote(model: NotesModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall { workOrderNoteService.saveNote(model) }

                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    val msg = response?.message ?: "Failed to save note."
                    Log.e("WorkOrderNotesViewModel", msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                Log.e("WorkOrderNotesViewModel", "Exception while saving note", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Unlike add and save, this does not set loading, so it can run while a list is loading. A
     * failed response reports a fixed text rather than the server's message.
     */
    fun deleteNote(noteID: Int, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val response = safeApiCall { workOrderNoteService.deleteNote(noteID) }
                if (response != null && response.success) {
                    Log.d("WorkOrderNotesViewModel", "Successfully deleted note $noteID")
                    onSuccess(response.message)
                } else {
                    Log.e("WorkOrderNotesViewModel", "Failed to delete note")
                    onError("Failed to delete note")
                }
            } catch (e: Exception) {
                Log.e("WorkOrderNotesViewModel", "Exception deleting note", e)
                onError(e.message ?: "Unknown exception")
            }
        }
    }

    fun setPage(page: Int) {
        // Pages outside 1..totalPages are ignored, as are changes while a request is loading. When
        // totalPages is 0 the range is empty and no page is accepted.
        if (page in 1.._totalPages.value && !loading.value) {
            _currentPage.value = page
            // While searchValue holds text, the page is loaded from the search results.
            if (searchValue.value.isNotBlank()) searchNotes() else loadNotes()
        }
    }

    /**
     * Changes only the editable state; the parentID used for list requests comes from setParentID.
     */
    fun updateParentID(parentID: Int) {
        noteUiState.value = noteUiState.value.copy(parentID = parentID)
    }

    fun updateTitle(title: String) {
        noteUiState.value = noteUiState.value.copy(title = title)
    }


    fun updateSecurity(security: String) {
        noteUiState.value = noteUiState.value.copy(security = security)
    }

    fun updateAuthor(author: String) {
        noteUiState.value = noteUiState.value.copy(author = author)
    }

}
