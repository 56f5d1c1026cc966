/*
 * Backs screens that list, search, edit and administer one client's users, turning
 * ClientUserService calls into observable Compose state and flows. The listing path is
 * setParentID, then loadUsers or searchUsers, which fill users, totalCount and totalPages. setPage
 * then moves between pages and repeats whichever of those two fetched last, as recorded in
 * activeSearch. getUser copies a fetched user into userUiState, which the update methods edit one
 * field at a time before a caller builds an EditUserRequest for saveUser. Each network method runs
 * in viewModelScope, wraps its call in setLoading(true) and setLoading(false), and the one-off
 * actions report back through onSuccess and onError callbacks rather than state.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.UserModel
import com.evrevik.portal.models.request.EditUserRequest
import com.evrevik.portal.models.request.ResetPasswordRequest
import com.evrevik.portal.models.request.UserRequest
import com.evrevik.portal.network.ClientUserService
import com.evrevik.portal.uistates.UserUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Takes the service used for every request and passes userPreferences straight to BaseViewModel;
 * the class keeps no reference to the preferences itself.
 */
class ClientUsersViewModel(
    private val clientUserService: ClientUserService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    // -----------------------------
    // States/Data
    // -----------------------------
    private val _currentUser = mutableStateOf<UserModel?>(null)
    /**
     * Read-only view; only getUser writes it, setting null when the fetch returns nothing or
     * throws.
     */
    val currentUser: State<UserModel?> = _currentUser

    private val _users = MutableStateFlow<List<UserModel>>(emptyList())
    val users: StateFlow<List<UserModel>> = _users

    private val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    /**
     * Starts at 1 so setPage(1) is accepted before any response arrives; a response with a
     * totalCount of zero sets it to 0, after which setPage rejects every page.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount

    /**
     * Field name and value sent by searchUsers; the UI writes these holders directly, and a
     * changed pair resets paging the next time searchUsers runs.
     */
    var searchField = mutableStateOf("FirstName")
    var searchValue = mutableStateOf("")

    var userUiState = mutableStateOf(UserUiState())

    /**
     * Sent as clientID by getUsers and searchUsers; it keeps its initial value until setParentID
     * is called, so set it before the first load.
     */
    private var parentID: String = ""

    /**
     * Last field and value pair searched; null means the plain listing is showing. setPage reads
     * it to pick which request to repeat, and loadUsers clears it.
     */
    private var activeSearch: Pair<String, String>? = null

    val logTitle = "ClientUsersViewModel"

    fun setParentID(id: String) {
        parentID = id
    }

    // -----------------------------
    // Paging
    // -----------------------------
    fun setPage(page: Int) {
        // Out-of-range pages are ignored with no reload; for example, with totalPages 3, both
        // setPage(0) and setPage(4) do nothing.
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            // Reloads through searchUsers while a search is active, otherwise through loadUsers.
            if (activeSearch != null) searchUsers() else loadUsers()
        }
    }

    // -----------------------------
    // Loading Users (Paged)
    // -----------------------------
    fun loadUsers() {
        // Skips the fetch entirely while loading is true; because activeSearch is cleared only
        // past this guard, a skipped call leaves a running search's paging as it was.
        if (loading.value) return
        activeSearch = null

        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)
            try {
                val resp = safeApiCall {
                    clientUserService.getUsers(
                        clientID = parentID,
                        page = _currentPage.value,
                        pageSize = pageSize
                    )
                }
                if (resp != null) {
                    _users.value = resp.users
                    // Ceiling division: with pageSize 20, a totalCount of 45 gives (45 + 19) / 20
                    // = 3, 40 gives 59 / 20 = 2, and 0 gives 0.
                    val totalPages = (resp.totalCount + pageSize - 1) / pageSize
                    _totalPages.value = totalPages
                    _totalCount.value = resp.totalCount
                    setNoResults(resp.users.isEmpty())
                } else {
                    // A null result empties the list and flags no results, but totalPages and
                    // totalCount keep the values from the previous response.
                    _users.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                // An exception is handled the same way as a null result, and finally still clears
                // loading.
                Log.e(logTitle, "Error loading paged users: ${e.message}", e)
                _users.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    // -----------------------------
    // Search Users (Paged)
    // -----------------------------
    fun searchUsers() {
        // Pair compares by value, so a different field or value starts again at page 1, and a
        // narrower filter can't leave currentPage past its new page count; the same pair keeps
        // currentPage, which is how setPage pages through results.
        val query = searchField.value to searchValue.value
        if (query != activeSearch) {
            activeSearch = query
            _currentPage.value = 1
        }
        // The request reads searchField and searchValue when the coroutine runs, not from the
        // query pair captured above.
        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)
            try {
                val resp = safeApiCall {
                    clientUserService.searchUsers(
                        clientID = parentID,
                        field = searchField.value,
                        value = searchValue.value,
                        page = _currentPage.value,
                        pageSize = pageSize
                    )
                }
                if (resp != null) {
                    _users.value = resp.users
                    // Same ceiling division as loadUsers.
                    val totalPages = (resp.totalCount + pageSize - 1) / pageSize
                    _totalPages.value = totalPages
                    _totalCount.value = resp.totalCount
                    setNoResults(resp.users.isEmpty())
                } else {
                    _users.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Search error", e)
                _users.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    // -----------------------------
    // Edit/Add User
    // -----------------------------
    fun getUser(id: Int) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val user = safeApiCall { clientUserService.getUser(id) }
                if (user != null) {
                    _currentUser.value = user
                    // Builds a fresh UserUiState from the fetched user, replacing any unsaved
                    // edits; fields not listed here take UserUiState's defaults.
                    userUiState.value = UserUiState(
                        userID = user.userID,
                        firstName = user.firstName,
                        lastName = user.lastName,
                        timeZone = user.timeZone,
                        accessLevel = user.accessLevel
                    )
                } else {
                    // On null, and in the catch below, currentUser is cleared but userUiState
                    // keeps its previous contents.
                    _currentUser.value = null
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error getting user: ${e.message}", e)
                _currentUser.value = null
            } finally {
                setLoading(false)
            }
        }
    }

    fun saveUser(
        model: EditUserRequest,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { clientUserService.saveUser(model) }
                // success must be exactly true; a null response and success false both take the
                // error branch.
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    // The server's message, or the fallback when there is none, goes only to the
                    // log; onError always receives the fixed text naming model.firstName.
                    val errorMsg = response?.message ?: "Failed to save user ${model.firstName}."
                    Log.e(logTitle, errorMsg)
                    onError("Failed to save user ${model.firstName}.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving user ${model.firstName}", e)
                // On an exception the caller gets the exception's own message, or "Unknown
                // exception" when it has none.
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    // -----------------------------
    // Delete User
    // -----------------------------
    fun deleteUser(id: Int, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val resp = safeApiCall { clientUserService.deleteUser(id) }
                // Three outcomes: the server's message goes to onSuccess or onError according to
                // success, a null result gives fixed retry text, and an exception gives a generic
                // message with the details only in the log. lockUser, unlockUser and resetPassword
                // follow the same pattern.
                if (resp != null) {
                    if (resp.success) onSuccess(resp.message)
                    else onError(resp.message)
                } else {
                    onError("Failed to delete user. Please try again.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error deleting user: ${e.message}", e)
                onError("An unexpected error occurred.")
            } finally {
                setLoading(false)
            }
        }
    }

    // -----------------------------
    // Lock/Unlock User
    // -----------------------------
    fun lockUser(id: Int, name: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                // The request is built inside try, so anything thrown while building it is
                // reported through onError like a failed call.
                val req = UserRequest(id = id, name = name)
                val resp = safeApiCall { clientUserService.lockUser(req) }
                if (resp != null) {
                    if (resp.success) onSuccess(resp.message)
                    else onError(resp.message)
                } else {
                    onError("Failed to lock user. Please try again.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error locking user: ${e.message}", e)
                onError("An unexpected error occurred.")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Same flow as lockUser against the unlock endpoint; only the service call and the retry text
     * differ.
     */
    fun unlockUser(id: Int, name: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val req = UserRequest(id = id, name = name)
                val resp = safeApiCall { clientUserService.unlockUser(req) }
                if (resp != null) {
                    if (resp.success) onSuccess(resp.message)
                    else onError(resp.message)
                } else {
                    onError("Failed to unlock user. Please try again.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error unlocking user: ${e.message}", e)
                onError("An unexpected error occurred.")
            } finally {
                setLoading(false)
            }
        }
    }

    // -----------------------------
    // Reset Password
    // -----------------------------
    fun resetPassword(id: Int, name: String, email: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                // Unlike the lock requests, this one also carries the user's email alongside id
                // and name.
                val req = ResetPasswordRequest(id = id, name = name, email = email)
                val resp = safeApiCall { clientUserService.resetPassword(req) }
                if (resp != null) {
                    if (resp.success) onSuccess(resp.message)
                    else onError(resp.message)
                } else {
                    onError("Failed to reset password. Please try again.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error resetting password: ${e.message}", e)
                onError("An unexpected error occurred.")
            } finally {
                setLoading(false)
            }
        }
    }

    // -----------------------------
    // UI Updaters
    // -----------------------------
    fun updateFirstName(firstName: String) {
        // copy swaps in a new state object so Compose observers of userUiState see the change,
        // while every other field, including userID and accessLevel, carries over from getUser.
        userUiState.value = userUiState.value.copy(firstName = firstName)
    }

    fun updateLastName(lastName: String) {
        userUiState.value = userUiState.value.copy(lastName = lastName)
    }

    fun updateTimeZone(timeZone: String) {
        userUiState.value = userUiState.value.copy(timeZone = timeZone)
    }
}
