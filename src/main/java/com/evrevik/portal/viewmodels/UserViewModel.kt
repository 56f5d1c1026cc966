/*
 * Backs the user screens: it keeps a paged user list, a profile summary for the signed-in user
 * (initials, avatar URL, access level, parent ID) and an editable form state in userUiState, and
 * it runs user-service requests in coroutines. On construction it restores the cached avatar URL
 * and then refreshes profile info from the server. Paging goes from setPage, nextPage or
 * previousPage into loadUsers or searchUsers, and both of those rewrite users, totalPages and
 * totalCount from the response. Most action methods raise the shared loading flag, call the
 * service, and report back through onSuccess/onError callbacks rather than through state.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.ChangeEmailModel
import com.evrevik.portal.models.FcmTokenModel
import com.evrevik.portal.models.LookupUserModel
import com.evrevik.portal.models.NewUserModel
import com.evrevik.portal.models.PasswordModel
import com.evrevik.portal.models.ProfilePreferencesModel
import com.evrevik.portal.models.RegisterUserModel
import com.evrevik.portal.models.ResetPasswordModel
import com.evrevik.portal.models.UserModel
import com.evrevik.portal.models.request.AccessLevelRequest
import com.evrevik.portal.models.request.EditUserRequest
import com.evrevik.portal.models.request.ResetPasswordRequest
import com.evrevik.portal.models.request.UserRequest
import com.evrevik.portal.models.response.ApiErrorResponse
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.network.UserService
import com.evrevik.portal.uistates.UserUiState
import com.evrevik.portal.utils.SafeApi
import com.evrevik.portal.utils.UserCache
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * userService is the single source for every network call in this class; userPreferences is only
 * handed on to BaseViewModel.
 */
class UserViewModel (internal val userService: UserService, userPreferences: UserPreferences): BaseViewModel (userPreferences) {
    val firstName = MutableStateFlow("First")
    val lastName = MutableStateFlow("Last")

    // Profile
    private val _profileLoading = mutableStateOf(false)

    /**
     * Set by getUser to the fetched user, and set back to null when that fetch fails or returns
     * nothing.
     */
    private val _currentUser = mutableStateOf<UserModel?>(null)
    val currentUser: State<UserModel?> = _currentUser

    /**
     * Replaced as a whole by loadUsers and searchUsers, and emptied when either of them fails.
     */
    private val _users = MutableStateFlow<List<UserModel>>(emptyList())
    val users: StateFlow<List<UserModel>> = _users
    /**
     * 1-based. setPage writes it only within 1..totalPages, and searchUsers sets it to 1 for a new
     * search.
     */
    internal val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage
    /**
     * Page count rounded up from totalCount. It is updated only when a list or search response
     * arrives.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages
    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount

    /**
     * Seeded from UserCache in init, then replaced by the server value in fetchUserInfo when the
     * two differ.
     */
    private val _avatarUrl = MutableStateFlow<String?>(null)
    val avatarUrl: StateFlow<String?> = _avatarUrl

    private val _initials = MutableStateFlow("")
    val initials: StateFlow<String> = _initials

    private val _accessLevel = MutableStateFlow("")
    val accessLevel: StateFlow<String> = _accessLevel

    private val _parentID = MutableStateFlow("")
    val parentID: StateFlow<String> = _parentID

    /**
     * A non-blank searchValue is what makes setPage send page turns to searchUsers instead of
     * loadUsers.
     */
    var searchField = mutableStateOf("FirstName")
    var searchValue = mutableStateOf("")

    /**
     * getUser fills this from the server, and the update functions below edit one field at a time.
     */
    var userUiState = mutableStateOf(UserUiState())
    val logTitle = "UserViewModel"

    /**
     * The cached avatar is assigned before fetchUserInfo runs in the same coroutine, so avatarUrl
     * has a value before any network call finishes.
     */
    init {
        viewModelScope.launch {
            _avatarUrl.value = UserCache.getAvatarUrl()
            fetchUserInfo()
        }
    }

    /** Set by setPage so the next searchUsers call keeps the chosen page. */
    private var keepSearchPage = false

    fun setPage(page: Int) {
        // Pages outside the range are ignored without a request. With totalPages 3, page 4 or page
        // 0 changes nothing. When a response has totalCount 0, totalPages becomes 0, the range
        // 1..0 is empty, and every page is then rejected.
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            // While searchValue holds text, the page is loaded from the search results.
            if (searchValue.value.isNotBlank()) {
                // The flag must be set before searchUsers runs, because searchUsers reads it and
                // clears it straight away.
                keepSearchPage = true
                searchUsers()
            } else {
                loadUsers()
            }
        }
    }

    // The list screens' Previous/Next buttons; setPage keeps them within 1..totalPages.
    fun nextPage() = setPage(_currentPage.value + 1)

    /**
     * From page 1 this asks for page 0, which setPage drops, so the list stays where it is.
     */
    fun previousPage() = setPage(_currentPage.value - 1)

    fun loadUsers() {
        // loading is the shared flag that the other actions also set. While any of them is
        // running, a loadUsers call returns without fetching.
        if (loading.value) return // Prevent overlapping calls

        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)

            try {
                val response = safeApiCall { loadUsersResult() }
                if (response != null) {
                    _users.value = response.users
                    // Ceiling division that turns a row count into a page count. With totalCount
                    // 45 and pageSize 20 this is (45 + 19) / 20 = 3, and with totalCount 40 it is
                    // 59 / 20 = 2.
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = response.totalCount
                    setNoResults(response.users.isEmpty())
                } else {
                    // A null result is handled as an empty page. totalPages and totalCount keep
                    // their previous values here.
                    _users.value = emptyList()
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading paged users: ${e.message}", e)
                _users.value = emptyList()
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    fun searchUsers() {
        // A new search starts at page 1. Page turns from setPage keep their page.
        if (!keepSearchPage) _currentPage.value = 1
        // Clearing the flag on every call means only the one searchUsers call that comes right
        // after setPage keeps its page.
        keepSearchPage = false
        viewModelScope.launch {
            setLoading(true)
            setNoResults(false)
            try {
                // Unlike loadUsers, there is no loading check here, so a search can overlap a load.
                val response = safeApiCall { requestSearchUsers() }
                if (response != null) {
                    _users.value = response.users
                    // Same page arithmetic as loadUsers, applied to the search result count.
                    _totalPages.value = (response.totalCount + pageSize - 1) / pageSize
                    _totalCount.value = response.totalCount
                    setNoResults(response.users.isEmpty())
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

    /**
     * Loads one user into both currentUser and userUiState. On failure only currentUser is
     * cleared, so userUiState keeps whatever it held before.
     */
    fun getUser(id: Int) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { userService.getUser(id) }
                if (response != null) {
                    _currentUser.value = response
                    // A fresh UserUiState is built rather than copied, so password, newPassword
                    // and confirmPassword fall back to their defaults each time a user is loaded.
                    userUiState.value = UserUiState(
                        userID = response.userID,
                        parentID = response.parentID,
                        firstName = response.firstName,
                        lastName = response.lastName,
                        email = response.email,
                        timeZone = response.timeZone,
                        accessLevel = response.accessLevel,
                        theme = response.theme,
                        pageSize = response.pageSize,
                        photoUrl = response.photoUrl
                    )
                } else {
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

    /**
     * Runs in the caller's coroutine and raises only _profileLoading, not the shared loading flag.
     * The steps are sequential, so an exception at any step skips the later ones and earlier
     * values stay set. If getAccessLevel throws, for example, the initials are updated but access
     * level, parent ID and avatar are not.
     */
    suspend fun fetchUserInfo() {
        _profileLoading.value = true
        try {
            val userDetails = TokenManager.getUserDetails()
            // Initials come from the locally held token details rather than from a request, so
            // they are set even when the service calls below fail.
            val initials = PublicFunctions.getInitials(userDetails["firstName"], userDetails["lastName"])
            _initials.value = initials

            val accessLevel = userService.getAccessLevel()
            val parentID = userService.getParentID()
            _accessLevel.value = accessLevel
            _parentID.value = parentID

            val avatarResponse = userService.getAvatar()
            // Only spaces are encoded. A URL ending in "my photo.png" becomes "my%20photo.png",
            // and every other character is left as it is.
            val newAvatarUrl = avatarResponse.avatarUrl.replace(" ", "%20")
            // The cache is written only when the URL has changed, so an unchanged avatar causes no
            // cache write.
            if (newAvatarUrl != _avatarUrl.value) {
                _avatarUrl.value = newAvatarUrl
                UserCache.saveAvatarUrl(newAvatarUrl)
            }
        } catch (e: Exception) {
            Log.e(logTitle, "Error loading user info", e)
        } finally {
            _profileLoading.value = false
        }
    }

    /**
     * onResult is called only on success. When the call throws, the error is logged and the
     * callback is never invoked.
     */
    fun getAccessLevel(onResult: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val accessLevel = userService.getAccessLevel()
                onResult(accessLevel)
            } catch (e: Exception) {
                Log.e(logTitle, "Error getting access level", e)
            }
        }
    }

    /**
     * Any exception returns false, so callers cannot tell a failed check from an address that does
     * not exist.
     */
    suspend fun checkEmailExists(email: String) : Boolean {
        return try {
            userService.emailExists(email)
        } catch (e: Exception) {
            Log.e(logTitle, "Error checking email: ${e.message}", e)
            false
        }
    }

    /**
     * onError receives the server's message when there is a response, the fixed default when the
     * response is null, and a generic text when an exception is thrown.
     */
    fun addUser(newUser: NewUserModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { userService.addUser(newUser) }
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    onError(response?.message ?: "Failed to create user.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error adding user: ${e.message}", e)
                onError("An unexpected error occurred.")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Unlike addUser, the server's failure message is only logged, and onError always gets the
     * fixed text with the first name. Exceptions pass their own message to onError.
     */
    fun saveUser(model: EditUserRequest, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall { userService.saveUser(model) }
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    Log.e(logTitle, response?.message ?: "Failed to save user ${model.firstName}.")
                    onError("Failed to save user ${model.firstName}.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving user ${model.firstName}", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Follows the same success, message and fallback rules as addUser, against the registration
     * endpoint.
     */
    fun registerUser(newUser: RegisterUserModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall { userService.registerUser(newUser) }
                if (response != null && response.success) {
                    onSuccess(response.message)
                } else {
                    onError(response?.message ?: "Failed to create user.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error adding user: ${e.message}", e)
                onError("An unexpected error occurred.")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * The final lambda copies any field errors from a parsed ApiErrorResponse into errorMap. The
     * outcome is then chosen in order: success first, then field errors through
     * onValidationErrors, then a general onError. A failed response that carries field errors
     * therefore never reaches onError.
     */
    fun changePassword(model: PasswordModel, onSuccess: (String) -> Unit, onError: (String) -> Unit, onValidationErrors: (Map<String, String>) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            val errorMap = mutableMapOf<String, String>()
            val parsedError = MutableStateFlow<ApiErrorResponse?>(null)

            val response = SafeApi.execute(
                parsedError,
                { userService.changePassword(model) },
                ApiErrorResponse::class.java,
                { it.errors?.let { map -> errorMap.putAll(map) } }
            )

            try {
                if (response?.success == true) {
                    onSuccess(response.message)
                } else if (errorMap.isNotEmpty()) {
                    onValidationErrors(errorMap)
                } else {
                    onError(response?.message ?: "Failed to save password. Please try again.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error saving password: ${e.message}", e)
                onError("An unexpected error occurred.")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Reads the raw Response directly and does not touch the loading flag. A 2xx reply reports the
     * body's success flag and message. Any other status passes the raw error-body text to onResult
     * as the message, and a thrown exception reports a connection failure.
     */
    fun forgotPassword(email: String, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            try {
                val response = userService.forgotPassword(LookupUserModel(0, email))
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body?.success == true) {
                        onResult(true, body.message)
                    } else {
                        onResult(false, body?.message ?: "Something went wrong.")
                    }
                } else {
                    val errorBody = response.errorBody()?.string()
                    val message = errorBody ?: "Unknown error"
                    onResult(false, message)
                }
            } catch (e: Exception) {
                onResult(false, "Failed to connect: ${e.localizedMessage}")
            }
        }
    }

    /**
     * Same SafeApi flow and callback order as changePassword, aimed at the email-change endpoint.
     */
    fun changeEmail(model: ChangeEmailModel, onSuccess: (String) -> Unit, onError: (String) -> Unit, onValidationErrors: (Map<String, String>) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            val errorMap = mutableMapOf<String, String>()
            val parsedError = MutableStateFlow<ApiErrorResponse?>(null)

            val response = SafeApi.execute(
                parsedError,
                { userService.changeEmail(model) },
                ApiErrorResponse::class.java,
                { it.errors?.let { map -> errorMap.putAll(map) } }
            )

            try {
                if (response?.success == true) {
                    onSuccess(response.message)
                } else if (errorMap.isNotEmpty()) {
                    onValidationErrors(errorMap)
                } else {
                    onError(response?.message ?: "Failed to save email address. Please try again.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error saving email address: ${e.message}", e)
                onError("An unexpected error occurred.")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Like saveUser, this only logs the server's failure message, gives onError a fixed text, and
     * passes exception messages through.
     */
    fun savePreferences(model: ProfilePreferencesModel, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall { userService.savePreferences(model) }
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    Log.e(logTitle, response?.message ?: "Failed to save.")
                    onError("Failed to save.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while saving", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * The server's message is forwarded on both success and failure. Only a null response or an
     * exception falls back to the fixed texts.
     */
    fun saveAccessLevel(userID: Int, userName: String, accessLevel: String, onComplete: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val requestModel = AccessLevelRequest(userID, userName, accessLevel)
                val response = safeApiCall { userService.saveAccessLevel(requestModel) }
                if (response != null) {
                    if (response.success) {
                        onComplete(response.message)
                    } else {
                        onError(response.message)
                    }
                } else {
                    onError("Failed to save access level. Please try again.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error saving access level: ${e.message}", e)
                onError("An unexpected error occurred.")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Syncs only when both a user ID and a non-empty FCM token are stored. Both callbacks only
     * log, so a failed sync is never surfaced to the UI.
     */
    fun syncFcmTokenIfNeeded() {
        val id: Int? = TokenManager.getUserId()
        val fcmToken: String? = TokenManager.getFcmToken()

        if (id != null && !fcmToken.isNullOrEmpty()) {
            saveFcmToken(
                id,
                fcmToken,
                { Log.d("FCM", "FCM token synced to server") },
                { Log.e("FCM", "Failed to sync FCM token: $it") }
            )
        } else {
            Log.d("FCM", "User ID or FCM token not available; skipping sync")
        }
    }

    /**
     * Sets the shared loading flag like the other actions, so a loadUsers call made during a token
     * sync returns without fetching.
     */
    fun saveFcmToken(id: Int, fcmToken: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val fcmTokenModel = FcmTokenModel(id, fcmToken)
                val response = safeApiCall { userService.saveFcmToken(fcmTokenModel) }
                if (response != null) {
                    if (response.success) {
                        onSuccess(response.message)
                    } else {
                        onError(response.message)
                    }
                } else {
                    onError("Failed to save fcm token. Please try again.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error saving fcm token: ${e.message}", e)
                onError("An unexpected error occurred.")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * The users list is not changed here, so a screen showing it needs loadUsers or searchUsers
     * afterwards to drop the deleted row.
     */
    fun deleteUser(userID: Int, onComplete: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall { userService.deleteUser(userID) }
                if (response != null) {
                    if (response.success) {
                        onComplete(response.message)
                    } else {
                        onError(response.message)
                    }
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

    /**
     * Uses the same success and message handling as deleteUser, with the ID and name sent together
     * in a UserRequest.
     */
    fun lockUser(userID: Int, userName: String, onComplete: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val requestModel = UserRequest(userID, userName)
                val response = safeApiCall { userService.lockUser(requestModel) }
                if (response != null) {
                    if (response.success) {
                        onComplete(response.message)
                    } else {
                        onError(response.message)
                    }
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
     * Mirrors lockUser, calling the unlock endpoint.
     */
    fun unlockUser(userID: Int, userName: String, onComplete: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val requestModel = UserRequest(userID, userName)
                val response = safeApiCall { userService.unlockUser(requestModel) }
                if (response != null) {
                    if (response.success) {
                        onComplete(response.message)
                    } else {
                        onError(response.message)
                    }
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

    /**
     * Uses the same callback pattern, sending ID, full name and email in one request.
     */
    fun resetPassword(userID: Int, fullName: String, email: String, onComplete: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val requestModel = ResetPasswordRequest(userID, fullName, email)
                val response = safeApiCall { userService.resetPassword(requestModel) }
                if (response != null) {
                    if (response.success) {
                        onComplete(response.message)
                    } else {
                        onError(response.message)
                    }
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

    /**
     * Runs in the caller's coroutine and does not set the loading flag. The picked file is
     * uploaded as a multipart part named "file". avatarUrl and the cache are not updated here, so
     * a new fetchUserInfo is what picks up the changed avatar.
     */
    suspend fun saveAvatar(
        context: Context,
        uri: Uri,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            val contentResolver = context.contentResolver
            var fileName = "photo.jpg"
            val cursor = contentResolver.query(uri, null, null, null, null)
            // use closes the cursor afterwards. A null cursor leaves the default name "photo.jpg".
            cursor?.use {
                val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                // An empty cursor or a missing DISPLAY_NAME column keeps the default file name.
                if (it.moveToFirst() && nameIndex != -1) {
                    fileName = it.getString(nameIndex)
                }
            }

            // An unknown content type is sent as image/jpeg.
            val mimeType = contentResolver.getType(uri) ?: "image/jpeg"

            val inputStream = contentResolver.openInputStream(uri)

            if (inputStream == null) {
                onError("Unable to open file input stream.")
                return
            }

            // The whole file is read into memory before upload, and use closes the stream. A
            // malformed MIME string makes toMediaTypeOrNull return null, so the body is then sent
            // without a content type.
            val requestFile = inputStream.use { it.readBytes() }.toRequestBody(mimeType.toMediaTypeOrNull())
            val filePart = MultipartBody.Part.createFormData("file", fileName, requestFile)

            val response = safeApiCall { userService.saveAvatar(filePart) }

            if (response?.success == true) {
                onSuccess(response.message)
            } else {
                onError(response?.message ?: "Upload failed.")
            }
        } catch (e: Exception) {
            Log.e(logTitle, "Upload failed", e)
            onError("Upload failed: ${e.message}")
        }
    }

    /**
     * Same field-error flow as changePassword, except the request goes through
     * changeResetPasswordResponse instead of a direct userService call.
     */
    fun changeResetPassword(model: ResetPasswordModel, onSuccess: (String) -> Unit, onError: (String) -> Unit, onValidationErrors: (Map<String, String>) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            val errorMap = mutableMapOf<String, String>()
            val parsedError = MutableStateFlow<ApiErrorResponse?>(null)

            val response = SafeApi.execute(
                parsedError,
                { changeResetPasswordResponse(model) },
                ApiErrorResponse::class.java,
                { it.errors?.let { map -> errorMap.putAll(map) } }
            )

            try {
                if (response?.success == true) {
                    onSuccess(response.message)
                } else if (errorMap.isNotEmpty()) {
                    onValidationErrors(errorMap)
                } else {
                    onError(response?.message ?: "Failed to save password. Please try again.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error saving password: ${e.message}", e)
                onError("An unexpected error occurred.")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Neither avatarUrl nor the cached URL is cleared here, so the old picture stays in state
     * until fetchUserInfo runs again.
     */
    fun deleteAvatar(onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall { userService.deleteAvatar() }
                if (response?.success == true) {
                    onSuccess(response.message)
                } else {
                    Log.e(logTitle, response?.message ?: "Failed to delete avatar.")
                    onError("Failed to delete avatar.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Exception while deleting avatar", e)
                onError(e.message ?: "Unknown exception")
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Each update assigns a copied UserUiState with one field changed, so the whole state object
     * is replaced and observers of the mutableStateOf see a new value.
     */
    fun updateFirstName(firstName: String) {
        userUiState.value = userUiState.value.copy(firstName = firstName)
    }

    fun updateLastName(lastName: String) {
        userUiState.value = userUiState.value.copy(lastName = lastName)
    }

    fun updateEmail(email: String) {
        userUiState.value = userUiState.value.copy(email = email)
    }

    fun updateTimeZone(timeZone: String) {
        userUiState.value = userUiState.value.copy(timeZone = timeZone)
    }

    fun updateAccessLevel(accessLevel: String) {
        userUiState.value = userUiState.value.copy(accessLevel = accessLevel)
    }

    /**
     * The three password fields are never filled by getUser, and a later getUser call resets them
     * to their defaults.
     */
    fun updatePassword(password: String) {
        userUiState.value = userUiState.value.copy(password = password)
    }

    fun updateNewPassword(newPassword: String) {
        userUiState.value = userUiState.value.copy(newPassword = newPassword)
    }

    fun updateConfirmPassword(confirmPassword: String) {
        userUiState.value = userUiState.value.copy(confirmPassword = confirmPassword)
    }

    fun updateTheme(theme: String) {
        userUiState.value = userUiState.value.copy(theme = theme)
    }

    /**
     * Only userUiState changes here. No list reload is triggered.
     */
    fun updatePageSize(pageSize: Int) {
        userUiState.value = userUiState.value.copy(pageSize = pageSize)
    }
}
