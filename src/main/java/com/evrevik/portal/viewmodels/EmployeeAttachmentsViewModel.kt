/*
 * Holds the state for an employee attachments browser and runs its server actions in the view
 * model's coroutine scope. loadAttachments fetches one directory level and maps its folders and
 * files into one list, folders first. It then derives the page count that setPage checks against.
 * Upload, download, create, rename, security and delete actions each go through the attachment
 * service. Create, security and single deletes call reloadAttachments on success, which clears the
 * cached key so the listing is fetched again. The loading flag is shared by loads and folder
 * creation, and any load started while it is on returns early.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.viewModelScope

import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.AttachmentItem
import com.evrevik.portal.models.FileBrowserViewModel
import com.evrevik.portal.models.request.CreateFolderRequest
import com.evrevik.portal.models.response.CreateFolderResponse
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.UploadAttachmentResponse
import com.evrevik.portal.network.EmployeeAttachmentService

import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class EmployeeAttachmentsViewModel(
    internal val attachmentService: EmployeeAttachmentService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    /**
     * Last successful listing. A non-null value is what lets loadAttachments treat a repeated key
     * as already loaded.
     */
    private val _fileBrowser = MutableStateFlow<FileBrowserViewModel?>(null)
    val fileBrowser: StateFlow<FileBrowserViewModel?> = _fileBrowser
    /**
     * Folders followed by files of the current listing, rebuilt on each successful load.
     */
    private val _attachments = MutableStateFlow<List<AttachmentItem>>(emptyList())
    val attachments: StateFlow<List<AttachmentItem>> = _attachments

    /**
     * Page index starting at 1, clamped against totalPages after each load.
     */
    private val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    /**
     * Page count set by ceiling division in loadAttachments. It is 0 for an empty listing, which
     * makes the range in setPage empty, so every page is rejected.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    /**
     * Percentage from 0 to 100 of the running download, or 0 when idle or when the body size is
     * unknown.
     */
    private val _downloadProgress = MutableStateFlow(0)
    val downloadProgress: StateFlow<Int> = _downloadProgress

    /**
     * Tag used by every Log call in this class.
     */
    val logTitle: String = "EmployeeAttachmentsViewModel"

    /**
     * Out-of-range pages are ignored. The load call that follows finds the same key with a listing
     * held and returns without a request, so a page change normally only updates currentPage.
     */
    fun setPage(employeeID: String, page: Int, subdirectory: String? = null) {
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            loadAttachments(employeeID, subdirectory)
        }
    }

    /**
     * Employee and normalized subdirectory of the last load started. It is cleared on failure and
     * by reloadAttachments so the next load is not skipped.
     */
    private var lastKey: Pair<String, String?>? = null

    fun loadAttachments(employeeID: String, subdirectory: String? = null) {
        // Null, empty and whitespace-only subdirectories all become null, so they share one key
        // and one request.
        val normSubdir = subdirectory.takeIf { !it.isNullOrBlank() }
        val key = employeeID to normSubdir

        // Skip if already loaded or loading
        if ((lastKey == key && _fileBrowser.value != null) || loading.value) return
        // Recorded before the request, so a repeated call for this key is skipped once a listing
        // is held.
        lastKey = key

        viewModelScope.launch {
            setLoading(true)
            try {
                val response = safeApiCall<FileBrowserViewModel>(
                    apiCall = { fetchAttachments(normSubdir, employeeID) }
                )

                // On a null response nothing here changes, and the previous listing and
                // attachments stay visible.
                response?.let {
                    _fileBrowser.value = it

                    val directories = it.directories.map { dir ->
                        AttachmentItem.Folder(
                            id = dir.id,
                            name = dir.name,
                            security = dir.security
                        )
                    }

                    val files = it.files.map { file ->
                        AttachmentItem.File(
                            id = file.id,
                            name = file.name,
                            url = file.url,
                            size = file.size,
                            security = file.security
                        )
                    }

                    val combined = directories + files
                    _attachments.value = combined

                    // Update total pages after loading
                    _totalPages.value = (combined.size + pageSize - 1) / pageSize
                    // With a pageSize of 10, 23 items give (23 + 9) / 10 = 3 pages and 0 items
                    // give 0. A current page of 5 is then clamped to 3, and with 0 pages the range
                    // is 1..1, so the page becomes 1.
                    _currentPage.value = _currentPage.value.coerceIn(1, maxOf(1, _totalPages.value))
                    // No-results is set only when the level has neither folders nor files.
                    setNoResults(combined.isEmpty())
                }
                // Forgetting the key on failure lets a retry for the same folder go through
                // instead of being treated as loaded.
                if (response == null) lastKey = null
            } finally {
                // Runs even if mapping throws, so the loading flag cannot stay on and block every
                // later load.
                setLoading(false)
            }
        }
    }

    /**
     * Suspends and returns true only when the server reports success. Any exception while reading
     * the file or calling the service is logged and yields false.
     */
    suspend fun uploadAttachment(
        context: Context,
        uri: Uri,
        employeeID: String,
        security: String,
        subdirectory: String = ""
    ): Boolean {
        return try {
            val contentResolver = context.contentResolver
            // Used when the provider returns no cursor or no display name.
            var fileName = "file"

            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                // The DISPLAY_NAME column may be missing (index -1) or the cursor empty, and then
                // the fallback name stays.
                if (cursor.moveToFirst() && nameIndex != -1) {
                    fileName = cursor.getString(nameIndex)
                }
            }

            // A provider that reports no type gets the generic binary type.
            val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"
            // Without a readable stream the method returns false before any request is made.
            val inputStream = contentResolver.openInputStream(uri) ?: return false

            // Reads the whole file into memory. use closes the stream even when reading throws.
            val requestFile = inputStream.use { it.readBytes() }.toRequestBody(mimeType.toMediaTypeOrNull())
            val filePart = MultipartBody.Part.createFormData("file", fileName, requestFile)

            val employeeIDBody = employeeID.toRequestBody("text/plain".toMediaTypeOrNull())
            val securityBody = security.toRequestBody("text/plain".toMediaTypeOrNull())
            // An empty subdirectory is still sent, as an empty text part.
            val subdirBody = subdirectory.toRequestBody("text/plain".toMediaTypeOrNull())

            val response = safeApiCall<UploadAttachmentResponse>(
                apiCall = {
                    attachmentService.uploadAttachments(filePart, employeeIDBody, securityBody, subdirBody)
                }
            )
            // A null response, or one whose success is false or null, gives false.
            response?.success == true
        } catch (e: Exception) {
            Log.e(logTitle, "Upload failed", e)
            false
        }
    }

    /**
     * Streams the server body into the caller-chosen uri while publishing progress. Results are
     * shown as toasts rather than returned.
     */
    fun downloadAttachment(
        context: Context,
        employeeID: String,
        subdirectory: String,
        fileName: String,
        uri: Uri
    ) {
        viewModelScope.launch {
            // Cleared at the start so a new download never shows a leftover value.
            _downloadProgress.value = 0
            try {
                val response = attachmentService.downloadAttachment(employeeID, subdirectory, fileName)

                if (response.isSuccessful && response.body() != null) {
                    // The copy runs on the IO dispatcher. The toasts below run after withContext
                    // returns, back in viewModelScope's main context.
                    withContext(Dispatchers.IO) { context.contentResolver.openOutputStream(uri)?.use { output ->
                        response.body()!!.byteStream().use { input ->
                            val totalBytes = response.body()!!.contentLength()
                            var bytesCopied = 0L
                            val buffer = ByteArray(8 * 1024)
                            var read: Int

                            // read returns -1 at end of stream, which ends the loop.
                            while (input.read(buffer).also { read = it } >= 0) {
                                output.write(buffer, 0, read)
                                bytesCopied += read
                                // Multiplying before dividing keeps integer precision, and Long
                                // holds the product. For example, 4096 of 16384 bytes gives 409600
                                // / 16384 = 25.
                                _downloadProgress.value = if (totalBytes > 0) {
                                    ((bytesCopied * 100) / totalBytes).toInt()
                                } else 0
                            }
                        }
                    } }
                    Toast.makeText(context, "$fileName downloaded successfully.", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "Download failed (${response.code()})", Toast.LENGTH_SHORT).show()
                    Log.e(logTitle, "Failed: ${response.code()}")
                }
            } catch (e: Exception) {
                Toast.makeText(context, "An error occurred while downloading.", Toast.LENGTH_SHORT).show()
                Log.e(logTitle, "Error downloading file", e)
            } finally {
                delay(1000) // Reset progress after a short delay
                _downloadProgress.value = 0
            }
        }
    }

    fun createFolder(
        employeeID: String,
        folderName: String,
        security: String,
        subdirectory: String = "",
        onResult: (success: Boolean, message: String?) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            // Marks that a reload took over. The finally block then leaves the loading flag alone,
            // so it does not switch off a load the reload has started.
            var reloading = false
            try {
                val request = CreateFolderRequest(
                    parentID = employeeID,
                    folderName = folderName,
                    security = security,
                    subdirectory = subdirectory
                )

                val response = safeApiCall<CreateFolderResponse>(
                    apiCall = { attachmentService.createFolder(request) }
                )

                if (response?.success == true) {
                    onResult(true, response.message)

                    // Reload folder/files from backend; the flag set above is cleared first, or
                    // loadAttachments would drop the reload as a load already running.
                    setLoading(false)
                    reloading = true
                    reloadAttachments(employeeID, subdirectory.takeIf { it.isNotEmpty() })
                } else {
                    // Prefers the server's message, then the shared error message, then a fixed
                    // text.
                    onResult(false, response?.message ?: errorMessage.value ?: "Failed to create folder.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error creating folder", e)
                onResult(false, "An unexpected error occurred.")
            } finally {
                if (!reloading) setLoading(false)
            }
        }
    }

    fun renameFile(
        attachmentID: Int,
        employeeID: String,
        oldFileName: String,
        newFileName: String,
        subdirectory: String = "",
        onResult: (success: Boolean, message: String?) -> Unit
    ) {
        viewModelScope.launch {
            // The job object is built and run inside the coroutine and receives this view model
            // and the callback.
            RenameFileJob(
                attachmentID = attachmentID,
                employeeID = employeeID,
                oldFileName = oldFileName,
                newFileName = newFileName,
                subdirectory = subdirectory,
                viewModel = this@EmployeeAttachmentsViewModel,
                onResult = onResult
            ).run()
        }
    }

    fun renameFolder(
        attachmentID: Int,
        employeeID: String,
        oldFolderName: String,
        newFolderName: String,
        subdirectory: String = "",
        onResult: (success: Boolean, message: String?) -> Unit
    ) {
        viewModelScope.launch {
            // The arguments are positional, so their order must match the RenameFolderJob
            // constructor.
            RenameFolderJob(
                attachmentID,
                employeeID,
                oldFolderName,
                newFolderName,
                subdirectory,
                this@EmployeeAttachmentsViewModel,
                onResult
            ).run()
        }
    }

    fun updateSecurity(
        attachmentID: Int,
        security: String,
        employeeID: String,
        subdirectory: String = "",
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // The bound reference creates one UpdateSecurityResult for this call and passes
                // its invoke as the API call.
                val response = safeApiCall<GenericResponse>(
                    apiCall = UpdateSecurityResult(this@EmployeeAttachmentsViewModel, attachmentID, security)::invoke
                )

                if (response?.success == true) {
                    onResult(true, response.message)

                    // Reload attachments to refresh the UI
                    reloadAttachments(employeeID, subdirectory.takeIf { it.isNotBlank() })
                } else {
                    onResult(false, response?.message ?: "Failed to update security.")
                }
            } catch (e: Exception) {
                onResult(false, "An unexpected error occurred.")
            }
        }
    }

    // Force reload by clearing cache and calling load
    fun reloadAttachments(employeeID: String, subdirectory: String? = null) {
        // Clearing the key bypasses the already-loaded check, but loadAttachments still returns
        // early while another load is running.
        lastKey = null
        loadAttachments(employeeID, subdirectory)
    }

    /**
     * The file is identified by its ID and by its name within subdirectory. An empty subdirectory
     * is sent to the service as is but passed to the reload as null.
     */
    fun deleteFile(
        attachmentID: Int,
        employeeID: String,
        fileName: String,
        subdirectory: String = "",
        onResult: (success: Boolean, message: String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response = safeApiCall<GenericResponse>(
                    apiCall = { attachmentService.deleteFile(attachmentID, employeeID, fileName, subdirectory) }
                )

                if (response?.success == true) {
                    onResult(true, response.message)

                    // Reload attachments from backend
                    reloadAttachments(employeeID, subdirectory.takeIf { it.isNotEmpty() })
                } else {
                    // Same fallback order as folder creation: server message, shared error
                    // message, then fixed text.
                    onResult(false, response?.message ?: errorMessage.value ?: "Failed to delete file.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error deleting file", e)
                onResult(false, "An unexpected error occurred.")
            }
        }
    }

    /**
     * Folders are addressed by name within subdirectory rather than by an ID.
     */
    fun deleteFolder(
        employeeID: String,
        folderName: String,
        subdirectory: String = "",
        onResult: (success: Boolean, message: String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response = safeApiCall<GenericResponse>(
                    apiCall = { attachmentService.deleteFolder(employeeID, folderName, subdirectory) }
                )

                if (response?.success == true) {
                    onResult(true, response.message)

                    // Reload attachments from backend after deleting folder
                    reloadAttachments(employeeID, subdirectory.takeIf { it.isNotEmpty() })
                } else {
                    onResult(false, response?.message ?: errorMessage.value ?: "Failed to delete folder.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error deleting folder", e)
                onResult(false, "An unexpected error occurred.")
            }
        }
    }

    /**
     * Passes the file IDs, folder names and callback to deleteSelectedAttachmentsOperation, which
     * runs inside the view model's coroutine.
     */
    fun deleteSelectedAttachments(
        employeeID: String,
        selectedFileIDs: List<Int>,
        selectedFolders: List<String>,
        subdirectory: String = "",
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            deleteSelectedAttachmentsOperation(
                employeeID = employeeID,
                selectedFileIDs = selectedFileIDs,
                selectedFolders = selectedFolders,
                subdirectory = subdirectory,
                onResult = onResult
            )
        }
    }
}
