/*
 * Holds one client's attachment listing and runs file operations on it through
 * ClientAttachmentService. loadAttachments fetches a folder, puts its directories ahead of its
 * files in one AttachmentItem list and works out the page count, and setPage moves within that
 * count. Create, rename, security and delete calls report through onResult first and then call
 * reloadAttachments, which clears lastKey so the cache check lets the fetch through.
 * uploadAttachment is a suspend call that returns a Boolean, while downloadAttachment streams into
 * a caller-given Uri and publishes percent progress. The inherited loading flag makes
 * loadAttachments drop any call made while a load is running.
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
import com.evrevik.portal.models.request.DeleteSelectedAttachmentsRequest
import com.evrevik.portal.models.request.RenameFileRequest
import com.evrevik.portal.models.request.RenameFolderRequest
import com.evrevik.portal.models.response.CreateFolderResponse
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.UploadAttachmentResponse
import com.evrevik.portal.network.ClientAttachmentService
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class ClientAttachmentsViewModel(
    internal val attachmentService: ClientAttachmentService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    val logTitle: String = "ClientAttachmentsViewModel"

    /**
     * Client ID plus normalized subdirectory of the last requested listing, where null forces the
     * next load to fetch; it is cleared on a failed fetch and by reloadAttachments.
     */
    private var lastKey: Pair<String, String?>? = null
    private val _fileBrowser = MutableStateFlow<FileBrowserViewModel?>(null)
    val fileBrowser: StateFlow<FileBrowserViewModel?> = _fileBrowser

    private val _attachments = MutableStateFlow<List<AttachmentItem>>(emptyList())
    val attachments: StateFlow<List<AttachmentItem>> = _attachments

    /**
     * Pages are numbered from 1, and both page flows are recomputed after each successful load.
     */
    private val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    fun setPage(clientID: String, page: Int, subdirectory: String? = null) {
        // Out-of-range pages are ignored, so with totalPages 3 a call to setPage(4) does nothing;
        // an empty listing gives totalPages 0, and then the range 1..0 rejects every page.
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            // For the client and folder already loaded, loadAttachments returns at its cache
            // check, so only currentPage changes and paging runs over the list already held in
            // attachments.
            loadAttachments(clientID, subdirectory)
        }
    }

    fun loadAttachments(clientID: String, subdirectory: String? = null) {
        // Blank and empty subdirectories become null, so ("c1", ""), ("c1", "  ") and ("c1", null)
        // share one cache key.
        val normSubdir = subdirectory?.takeIf { it.isNotBlank() }
        val key = clientID to normSubdir

        // If already loaded and still in cache, skip
        if (lastKey == key && _fileBrowser.value != null) return
        // A call made while loading is dropped, not queued, and lastKey stays as it was.
        if (loading.value) return

        // Recorded before the fetch, so a repeat of this folder is skipped once its listing is in.
        lastKey = key

        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall {
                    loadAttachmentsResult(normSubdir, clientID)
                }

                if (result != null) {
                    _fileBrowser.value = result
                    // Folders come first in the combined list, so pages fill with directories
                    // before any files.
                    val folderItems = result.directories.map {
                        AttachmentItem.Folder(it.id, it.name, it.security)
                    }
                    val fileItems = result.files.map {
                        AttachmentItem.File(
                            id = it.id,
                            name = it.name,
                            url = it.url,
                            size = it.size,
                            security = it.security
                        )
                    }
                    val combined = folderItems + fileItems
                    _attachments.value = combined
                    // Ceiling division: with a pageSize of 20, 45 items give (45 + 19) / 20 = 3
                    // pages and 0 items give 0 pages.
                    _totalPages.value = ((combined.size + pageSize - 1) / pageSize)
                    // Keeps the page within the new count, so page 3 becomes 2 when the new
                    // listing has 2 pages; maxOf(1, …) keeps the range non-empty, so a page count
                    // of 0 still leaves page 1.
                    _currentPage.value = _currentPage.value.coerceIn(1, maxOf(1, _totalPages.value))
                    setNoResults(combined.isEmpty())
                } else {
                    // A null result clears the key so the same folder can be requested again
                    // instead of being treated as cached.
                    lastKey = null
                }
            } finally {
                // Runs on success, failure and cancellation alike, so the loading flag never stays
                // set and block later loads.
                setLoading(false)
            }
        }
    }

    /**
     * Reads the whole file into memory as one request body and returns true only when the response
     * reports success; a thrown exception is logged and gives false.
     */
    suspend fun uploadAttachment(
        context: Context,
        uri: Uri,
        clientID: String,
        security: String,
        subdirectory: String = ""
    ): Boolean {
        var success = false

        try {
            val resolver = context.contentResolver
            // Stays "file" when the query returns no cursor, the cursor is empty or it has no
            // display-name column.
            var fileName: String? = "file"
            resolver.query(uri, null, null, null, null)?.use {
                val idx = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (it.moveToFirst() && idx != -1) fileName = it.getString(idx)
            }

            // Falls back to a generic binary type when the resolver reports no MIME type.
            val mime = resolver.getType(uri) ?: "application/octet-stream"
            // A null stream returns false before anything is sent.
            val inputStream = resolver.openInputStream(uri) ?: return false

            val fileBody = inputStream.use { it.readBytes() }.toRequestBody(mime.toMediaTypeOrNull())
            // Sends the bytes in form field "file" under the resolved display name.
            val fileBodyPart = MultipartBody.Part.createFormData("file", fileName, fileBody)

            // Client ID, security and subdirectory each go as a separate plain-text multipart part
            // next to the file.
            val fileClientID = clientID.toRequestBody("text/plain".toMediaTypeOrNull())
            val fileSecurity = security.toRequestBody("text/plain".toMediaTypeOrNull())
            val fileSubDir = subdirectory.toRequestBody("text/plain".toMediaTypeOrNull())

            val response: UploadAttachmentResponse? = safeApiCall {
                attachmentService.uploadAttachments(
                    fileBodyPart,
                    fileClientID,
                    fileSecurity,
                    fileSubDir
                )
            }

            // A null response and a response with success false both count as failure.
            success = response?.success == true

        } catch (e: Exception) {
            Log.e(logTitle, "Upload failed", e)
        }

        return success
    }

    /**
     * Percent of bytes written, reset to 0 at the start of each download and one second after it
     * ends.
     */
    private val _downloadProgress = MutableStateFlow(0) // 0 to 100
    val downloadProgress: StateFlow<Int> = _downloadProgress

    fun downloadAttachment(
        context: Context,
        clientID: String,
        subdirectory: String,
        fileName: String,
        uri: Uri
    ) {
        viewModelScope.launch {
            _downloadProgress.value = 0 // Reset progress before starting

            try {
                // Called directly rather than through safeApiCall, so a thrown exception goes to
                // the catch below and shows the generic error toast.
                val response = attachmentService.downloadAttachment(clientID, subdirectory, fileName)

                if (response.isSuccessful && response.body() != null) {
                    // The copy runs on the IO dispatcher, and the Toast calls after it run back on
                    // viewModelScope's main dispatcher.
                    withContext(Dispatchers.IO) { context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                        val responseBody = response.body()!!

                        responseBody.byteStream().use { inputStream ->
                            val buffer = ByteArray(8 * 1024)
                            var bytesRead: Int
                            var totalBytesRead: Long = 0
                            val totalBytes = responseBody.contentLength()

                            // read returns -1 at end of stream, and a read of 0 bytes writes
                            // nothing and goes round again.
                            while (inputStream.read(buffer).also { bytesRead = it } >= 0) {
                                outputStream.write(buffer, 0, bytesRead)
                                totalBytesRead += bytesRead

                                // Example: 4096 of 16384 bytes gives 25; contentLength is -1 when
                                // the size is unknown, and then progress stays 0 for the whole
                                // copy.
                                val progress = if (totalBytes > 0) {
                                    ((totalBytesRead * 100) / totalBytes).toInt()
                                } else 0

                                // StateFlow values can be set from the IO thread, and collectors
                                // on the main thread see the latest one.
                                _downloadProgress.value = progress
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
                // Also runs after a failure, so whatever percentage was reached stays visible for
                // a second before the reset.
                delay(1000) // Let the progress show for 1 second
                _downloadProgress.value = 0 // Reset after completion
            }
        }
    }

    fun createFolder(
        clientID: String,
        folderName: String,
        security: String,
        subdirectory: String = "",
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            // Tells finally whether a reload was started, since that reload then owns the loading
            // flag.
            var reloading = false
            try {
                val request = CreateFolderRequest(clientID, folderName, security, subdirectory)
                val result: CreateFolderResponse? = safeApiCall {
                    attachmentService.createFolder(request)
                }

                if (result?.success == true) {
                    onResult(true, result.message)
                    // onResult fires before the reload starts, and an empty subdirectory maps to
                    // null, the root listing.
                    // loadAttachments would drop the reload as a load already running.
                    setLoading(false)
                    // Once the reload has been started, its coroutine sets and clears loading
                    // itself, so finally must leave it alone.
                    reloading = true
                    reloadAttachments(clientID, subdirectory.takeIf { it.isNotEmpty() })
                } else {
                    // Message fallback order: server message, then the base class errorMessage,
                    // then fixed text.
                    onResult(false, result?.message ?: errorMessage.value ?: "Failed to create folder.")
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
        clientID: String,
        oldFileName: String,
        newFileName: String,
        subdirectory: String = "",
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response: GenericResponse? = safeApiCall {
                    renameFileResponse(RenameFileRequest(attachmentID, clientID, oldFileName, newFileName, subdirectory))
                }
                if (response != null && response.success) {
                    onResult(true, response.message)
                    // ifEmpty maps only "" to null, but a blank name such as " " is also turned
                    // into null inside loadAttachments, so both reload the root listing.
                    reloadAttachments(clientID, subdirectory.ifEmpty { null })
                } else {
                    onResult(false, response?.message ?: errorMessage.value ?: "Failed to rename file.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error renaming file", e)
                onResult(false, "An unexpected error occurred.")
            }
        }
    }

    fun renameFolder(
        attachmentID: Int,
        clientID: String,
        oldFolderName: String,
        newFolderName: String,
        subdirectory: String = "",
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response: GenericResponse? = safeApiCall {
                    renameFolderResponse(RenameFolderRequest(attachmentID, clientID, oldFolderName, newFolderName, subdirectory))
                }
                if (response != null && response.success) {
                    onResult(true, response.message)
                    // The folder listing is refreshed only after the caller has been told of the
                    // success.
                    reloadAttachments(clientID, subdirectory.ifEmpty { null })
                } else {
                    onResult(false, response?.message ?: errorMessage.value ?: "Failed to rename folder.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error renaming folder", e)
                onResult(false, "An unexpected error occurred.")
            }
        }
    }

    fun updateSecurity(
        attachmentID: Int,
        security: String,
        clientID: String,
        subdirectory: String = "",
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response: GenericResponse? = safeApiCall {
                    updateSecurityResult(attachmentID, security)
                }
                if (response != null && response.success) {
                    onResult(true, response.message)
                    // Uses isNotBlank directly, which gives the same cache key as the ifEmpty
                    // mapping in the other reloads.
                    reloadAttachments(clientID, subdirectory.takeIf { it.isNotBlank() })
                } else {
                    // Unlike the other operations, failure here skips errorMessage and goes
                    // straight to the fixed text.
                    onResult(false, response?.message ?: "Failed to update security.")
                }
            } catch (e: Exception) {
                onResult(false, "An unexpected error occurred.")
            }
        }
    }

    fun reloadAttachments(clientID: String, subdirectory: String? = null) {
        // Clearing the key gets past the cache check only, so a reload made while another load is
        // running is still dropped by the loading check.
        lastKey = null // Reset so the reload isn't skipped
        loadAttachments(clientID, subdirectory)
    }

    fun deleteFile(
        attachmentID: Int,
        clientID: String,
        fileName: String,
        subdirectory: String = "",
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response: GenericResponse? = safeApiCall {
                    deleteFileResponse(attachmentID, clientID, fileName, subdirectory)
                }
                if (response != null && response.success) {
                    onResult(true, response.message)
                    // Without this reload the cached listing would still show the deleted file,
                    // because the key would match.
                    reloadAttachments(clientID, subdirectory.ifEmpty { null })
                } else {
                    onResult(false, response?.message ?: errorMessage.value ?: "Failed to delete file.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error deleting file", e)
                onResult(false, "An unexpected error occurred.")
            }
        }
    }

    fun deleteFolder(
        clientID: String,
        folderName: String,
        subdirectory: String = "",
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response: GenericResponse? = safeApiCall {
                    deleteFolderResponse(clientID, folderName, subdirectory)
                }
                if (response != null && response.success) {
                    onResult(true, response.message)
                    // Reloads the parent folder that contained the deleted folder, not the deleted
                    // folder.
                    reloadAttachments(clientID, subdirectory.ifEmpty { null })
                } else {
                    onResult(false, response?.message ?: errorMessage.value ?: "Failed to delete folder.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error deleting folder", e)
                onResult(false, "An unexpected error occurred.")
            }
        }
    }

    fun deleteSelectedAttachments(
        clientID: String,
        selectedFileIDs: List<Int>,
        selectedFolders: List<String>,
        subdirectory: String = "",
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response: GenericResponse? = safeApiCall {
                    // Files are chosen by ID and folders by name, and all of them go in one
                    // request for a single subdirectory.
                    deleteSelectedAttachmentsResponse(DeleteSelectedAttachmentsRequest(clientID, selectedFileIDs, selectedFolders, subdirectory))
                }
                if (response != null && response.success) {
                    onResult(true, response.message)
                    // One reload after the batch request rather than one per deleted item.
                    reloadAttachments(clientID, subdirectory.ifEmpty { null })
                } else {
                    onResult(false, response?.message ?: errorMessage.value ?: "Failed to delete selected items.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error deleting selected items", e)
                onResult(false, "An unexpected error occurred.")
            }
        }
    }

    private var clientID: String = ""

    fun setClientID(id: String) {
        clientID = id
    }
}
