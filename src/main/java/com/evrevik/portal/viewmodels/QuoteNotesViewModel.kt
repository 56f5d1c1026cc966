/*
 * Holds the screen state for listing, searching, viewing and editing the notes of one parent
 * quote, and reaches the server through the note service and the quote service. setParentID must
 * come before loadNotes or searchNotes, because both request one page of notes for the stored
 * parent ID, using the current page and pageSize. Their results fill StateFlows for the notes, the
 * page count and the total count, and the loading and no-results flags are set along the way.
 * getNoteAndSummary fills currentNote and the editable noteUiState, which the update methods then
 * change one field at a time. Adding, saving and deleting report their outcome through callbacks
 * instead of state.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.NotesModel
import com.evrevik.portal.network.QuoteNoteService
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.uistates.NoteUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class QuoteNotesViewModel(
    internal val quoteNoteService: QuoteNoteService,
    internal val quoteService: QuoteService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences)
{
    private val _currentNote = mutableStateOf<NotesModel?>(null)
    val currentNote: State<NotesModel?> = _currentNote

    private val _quoteNotes = MutableStateFlow<List<NotesModel>>(emptyList())
    val quoteNotes: StateFlow<List<NotesModel>> = _quoteNotes

    internal val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount

    /**
     * Starts at 0 and is sent as-is, so listing before setParentID queries with parent 0.
     */
    private var parentID = 0
    var noteUiState = mutableStateOf(NoteUiState())

    var searchField = mutableStateOf("")
    var searchValue = mutableStateOf("")

    val quoteStatus = mutableStateOf("")

    val logTitle = "QuoteNotesViewModel"

    fun setParentID(id: Int) {
        parentID = id
    }

    fun loadNotes() {
        // A call made while a load is already running is dropped, not queued.
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)

            try {
                val result = safeApiCall {
                    quoteNoteService.getNotes(parentID, _currentPage.value, pageSize)
                }
                if (result != null) {
                    _quoteNotes.value = result.notes
                    // Ceiling division: with totalCount 45 and pageSize 20, (45 + 19) / 20 = 3
                    // pages. With totalCount 0 it gives 0 pages, which leaves setPage no valid
                    // page.
                    _totalPages.value = (result.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = result.totalCount

                    // An empty page raises the no-results flag even when the request worked.
                    setNoResults(result.notes.isEmpty())
                }
                else {
                    // A null result clears the list but leaves totalPages and totalCount at their
                    // last values.
                    _quoteNotes.value = emptyList()
                    setNoResults(true)
                }
            }
            catch (e: Exception) {
                Log.e(logTitle, "Error loading notes", e)
                _quoteNotes.value = emptyList()
                setNoResults(true)
            }
            finally {
                setLoading(false)
            }
        }
    }

    /**
     * Works like loadNotes but filters by searchField and searchValue on the same current page.
     * setPage always reloads through loadNotes, not through this method.
     */
    fun searchNotes() {
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)

            try {
                val result = safeApiCall {
                    quoteNoteService.searchNotes(
                        parentID,
                        searchField.value,
                        searchValue.value,
                        _currentPage.value,
                        pageSize
                    )
                }

                if (result != null) {
                    _quoteNotes.value = result.notes
                    _totalPages.value = (result.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = result.totalCount

                    setNoResults(result.notes.isEmpty())
                }
                else {
                    _quoteNotes.value = emptyList()
                    setNoResults(true)
                }
            }
            catch (e: Exception) {
                Log.e(logTitle, "Error loading notes", e)
                _quoteNotes.value = emptyList()
                setNoResults(true)
            }
            finally {
                setLoading(false)
            }
        }
    }

    fun getNoteAndSummary(noteID: Int) {
        viewModelScope.launch {
            setLoading(true)
            try {
                // 1. Fetch the note
                val note = safeApiCall {
                    quoteNoteService.getNote(noteID)
                }
                // The early return still runs the finally block, so loading is cleared.
                // currentNote and noteUiState keep their earlier values.
                if(note == null) {
                    _errorMessage.value = "Note not found"
                    return@launch
                }

                _currentNote.value = note
                // Rebuilds the edit state from the fetched note, so edits made before this call
                // are replaced.
                noteUiState.value = NoteUiState(
                    noteID = note.noteID,
                    parentID = note.parentID,
                    title = note.title,
                    body = note.body,
                    security = note.security,
                    author = note.author
                )

                // 2. Fetch quote summary after note is loaded
                if (note.parentID != 0) {
                    // A parentID of 0 means there is no quote to summarise. In that case
                    // quoteStatus keeps whatever an earlier call left in it.
                    val summary = safeApiCall {
                        quoteService.getQuoteSummary(note.parentID)
                    }

                    summary?.let {
                        // A null summary leaves quoteStatus unchanged. A summary with a null
                        // status sets it to an empty string.
                        quoteStatus.value = it.status ?: ""
                    }
                }

            } catch (e: Exception) {
                _errorMessage.value = "Error loading note: ${e.localizedMessage}"
                Log.e(logTitle, "getNoteAndSummary exception", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Add a note
     */
    fun addNote(model: NotesModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    quoteNoteService.addNote(model)
                }
                // Both a null response and success false go to onError. The server's message is
                // used when there is one, otherwise the default text.
                if (response == null || !response.success) {
                    val message = response?.message ?: "Failed to add note."
                    Log.e(logTitle, message)
                    onError(message)
                }
                else {
                    onSuccess(response.message)
                }
            }
            catch (e: Exception) {
                Log.e(logTitle, "Exception while adding note", e)
                onError(e.message ?: "Unknown exception")
            }
            finally {
                setLoading(false)
            }
        }
    }

    /**
     * Save note
     */
    fun saveNote(model: NotesModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall {
                    quoteNoteService.saveNote(model)
                }
                if (response == null || !response.success) {
                    val message = response?.message ?: "Failed to save note."
                    Log.e(logTitle, message)
                    // The server's message is only logged. onError always receives this fixed
                    // text.
                    onError("Failed to save note.")
                }
                else {
                    onSuccess(response.message)
                }
            }
            catch (e: Exception) {
                Log.e(logTitle, "Exception while saving note", e)
                onError(e.message ?: "Unknown exception")
            }
            finally {
                setLoading(false)
            }
        }
    }

    /**
     * Delete note
     */
    fun deleteNote(noteID: Int, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            // The loading flag is not touched here, and the note list is not refreshed. The
            // caller's onSuccess has to reload it if needed.
            try {
                val response = safeApiCall {
                    quoteNoteService.deleteNote(noteID)
                }

                // A non-null response with success true goes to onSuccess with its message.
                if(response != null && response.success) {
                    Log.d(logTitle, "Successfully deleted note $noteID")
                    onSuccess(response.message)
                }
                else {
                    Log.e(logTitle, "Failed to delete note")
                    onError("Failed to delete note")
                }
            }
            catch (e: Exception) {
                Log.e(logTitle, "Exception deleting note", e)
                onError(e.message ?: "Unknown exception")
            }
        }
    }

    // Jump to page
    fun setPage(page: Int) {
        // Pages outside 1..totalPages are ignored. For example, with 3 pages, setPage(4) changes
        // nothing and loads nothing.
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            loadNotes()
        }
    }

    fun updateParentID(parentID: Int) {
        // Only the edit state's parentID changes, not the private one used for listing. copy keeps
        // all other fields.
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
