/*
 * Holds the state for a paged list of client notes under one parent ID and for a single-note edit
 * form, backed by ClientNoteService. loadNotes and searchNotes each fetch one page, replace the
 * list and recompute the page and result counts. setPage, nextPage and previousPage move between
 * pages and choose search or plain load depending on whether searchValue has text. getNote fills
 * both currentNote and noteUiState, which the update methods then edit field by field. addNote,
 * saveNote and deleteNote report their outcome only through the callbacks they receive. List
 * fetches use whatever parentID holds, which is empty until setParentID runs.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.ClientNotesModel
import com.evrevik.portal.network.ClientNoteService
import com.evrevik.portal.uistates.ClientNoteUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Loading, noResults, error message and pageSize come from BaseViewModel; list fetches share its
 * loading flag so that only one runs at a time.
 */
class ClientNotesViewModel(
    private val clientNoteService: ClientNoteService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    // Managed State Variables
    private val _currentNote = mutableStateOf<ClientNotesModel?>(null)
    /**
     * Read-only view of the last note fetched by getNote; the form edits noteUiState instead, so
     * currentNote keeps the server copy.
     */
    val currentNote: State<ClientNotesModel?> get() = _currentNote

    private val _notes = MutableStateFlow<List<ClientNotesModel>>(emptyList())
    val notes: StateFlow<List<ClientNotesModel>> get() = _notes

    /**
     * Page numbers are 1-based and are sent to the service as they are.
     */
    private val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> get() = _currentPage

    /**
     * Starts at 1 so that page 1 is a valid setPage target before the first fetch.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> get() = _totalPages

    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> get() = _totalCount

    // UI Form State Variables
    var noteUiState = mutableStateOf(ClientNoteUiState())
    var searchField: MutableState<String> = mutableStateOf("")
    var searchValue: MutableState<String> = mutableStateOf("")
    val woStatus = mutableStateOf("")
    val woType = mutableStateOf("")

    // General State Variables
    private var parentID: String = ""
    val logTitle = "ClientNotesViewModel"

    fun setParentID(id: String) {
        parentID = id
    }

    fun loadNotes() {
        // Check if an actual load is already in progress to prevent overlap
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    // Lists only the notes under the current parentID, at the current page number
                    // with the shared page size.
                    clientNoteService.getNotes(parentID, _currentPage.value, pageSize)
                }

                // Handle the result directly
                if (response != null) {
                    _notes.value = response.notes
                    // Example: totalCount 45 with pageSize 20 gives (45 + 19) / 20 = 3 pages. A
                    // totalCount of 0 gives 0 pages, so setPage then accepts no page at all.
                    _totalPages.value =
                        (response.totalCount + pageSize - 1) / pageSize // Calculate with upward rounding
                    _totalCount.value = response.totalCount

                    // Compute and set noResults immediately
                    setNoResults(response.notes.isEmpty())
                } else {
                    // Handle null response (error case)
                    _notes.value = emptyList()
                    setNoResults(true)
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Error loading notes", e)
                // On an exception, totalPages and totalCount keep the values from the last
                // successful fetch.
                _notes.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }

        }
    }

    /**
     * A new search starts at page 1; a page turn from setPage searches the chosen page.
     */
    fun searchNotes() {
        // A new search starts at page 1. Page turns from setPage keep their page.
        if (!keepSearchPage) _currentPage.value = 1
        // Cleared before the loading check, so the flag covers at most one call, even when that
        // call returns early.
        keepSearchPage = false
        // Check if an actual load is already in progress to prevent overlap
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    // Sends the chosen field name and the search text together with the page, so
                    // the counts below describe the filtered results.
                    clientNoteService.searchNotes(
                        parentID,
                        searchField.value,
                        searchValue.value,
                        _currentPage.value,
                        pageSize
                    )
                }

                // Handle the result directly
                if (response != null) {
                    _notes.value = response.notes
                    _totalPages.value =
                        (response.totalCount + pageSize - 1) / pageSize // Calculate with upward rounding
                    _totalCount.value = response.totalCount

                    // Compute and set noResults immediately
                    setNoResults(response.notes.isEmpty())
                } else {
                    // Handle null response (error case)
                    _notes.value = emptyList()
                    setNoResults(true)
                }


            } catch (e: Exception) {
                Log.e(logTitle, "Error loading notes", e)
                _notes.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }

        }
    }

    /**
     * Unlike the list fetches, this method does not check the loading flag, so it can overlap a
     * running list load.
     */
    fun getNote(noteID: Int) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val note = safeApiCall {
                    clientNoteService.getNote(noteID)
                }

                if (note != null) {
                    _currentNote.value = note
                    // Copies the fetched note into a fresh form state, replacing any unsaved edits
                    // in noteUiState.
                    noteUiState.value = ClientNoteUiState(
                        noteID = note.noteID,
                        parentID = note.parentID,
                        title = note.title,
                        body = note.body,
                        author = note.author,
                        security = note.security
                    )
                } else {
                    // A null result from safeApiCall is shown through the base error message
                    // rather than through a callback.
                    _errorMessage.value = "Note not found"
                }

            } catch (e: Exception) {
                _errorMessage.value = "Error loading note: ${e.localizedMessage}"
                Log.e(logTitle, "getNoteAndSummary exception", e)
            } finally {
                setLoading(false)
            }
        }
    }

    //NOTE CALLS

    fun addNote(model: ClientNotesModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    clientNoteService.addNote(model)
                }

                // A response counts as success only when it is non-null and its success flag is
                // true. A response with success set to false goes to onError with the server's
                // message.
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    // Handle other errors (e.g., API returned success: false)
                    val message = response?.message ?: "Failed to add note."
                    Log.e(logTitle, message)
                    onError(message)
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Exception while adding note", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    fun saveNote(model: ClientNotesModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    clientNoteService.saveNote(model)
                }

                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    // Handle other errors (e.g., API returned success: false)
                    val message = response?.message ?: "Failed to save note."
                    Log.e(logTitle, message)
                    onError("Failed to save note.")
                }


            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving note", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }

    }

    /**
     * This method never sets the loading flag, so a running list load does not block it, and it
     * does not block a list load.
     */
    fun deleteNote(noteID: Int, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val response = safeApiCall {
                    clientNoteService.deleteNote(noteID)
                }
                if (response != null && response.success) {
                    Log.d(logTitle, "Successfully deleted note $noteID")
                    onSuccess(response.message)
                } else {
                    Log.e(logTitle, "Failed to delete note")
                    onError("Failed to delete note")
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Exception deleting note", e)
                onError(e.message ?: "Unknown exception")
            }
        }
    }

    /** Set by setPage so the next searchNotes call keeps the chosen page. */
    private var keepSearchPage = false

    fun setPage(page: Int) {
        // Requests outside 1..totalPages are ignored. For example, with 3 pages, setPage(4) or
        // setPage(0) changes nothing and fetches nothing.
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            // While searchValue holds text, the page is loaded from the search results.
            if (searchValue.value.isNotBlank()) {
                // Must be set before searchNotes runs, otherwise that call would reset the page
                // just chosen back to 1.
                keepSearchPage = true
                searchNotes()
            } else {
                loadNotes()
            }
        }
    }

    // The list screens' Previous/Next buttons; setPage keeps them within 1..totalPages.
    fun nextPage() = setPage(_currentPage.value + 1)

    /**
     * From page 1 this asks for page 0, which setPage rejects.
     */
    fun previousPage() = setPage(_currentPage.value - 1)

    /**
     * Each update copies the whole form state with one field changed. Neither currentNote nor the
     * server sees the change until the model is passed to addNote or saveNote.
     */
    fun updateParentID(parentID: String) {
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
