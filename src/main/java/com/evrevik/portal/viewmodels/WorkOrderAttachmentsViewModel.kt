/*
 * Keeps a work order's attachment listing (folders first, then files) in state flows and wraps the
 * attachment service's upload, download, folder creation, rename, security and delete calls.
 * loadAttachments is the one path that fills fileBrowser and attachments, and every successful
 * mutation here except upload ends by calling reloadAttachments, which clears lastKey so the same
 * woID and subdirectory pair is fetched again. The shared loading flag gates listing loads:
 * loadAttachments returns early while it is set, so methods that raise it lower it again before
 * reloading. Results reach the caller through onResult callbacks, Toasts, the downloadProgress
 * flow or upload's Boolean return value.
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
import com.evrevik.portal.models.request.DeleteFileRequest
import com.evrevik.portal.models.request.DeleteFolderRequest
import com.evrevik.portal.models.request.DeleteSelectedAttachmentsRequest
import com.evrevik.portal.models.request.RenameFileRequest
import com.evrevik.portal.models.request.RenameFolderRequest
import com.evrevik.portal.models.request.UpdateSecurityRequest
import com.evrevik.portal.network.WorkOrderAttachmentService
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class WorkOrderAttachmentsViewModel(
    internal val attachmentService: WorkOrderAttachmentService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    /**
     * Holds the last successful listing response. A non-null value together with a matching
     * lastKey lets loadAttachments skip a fetch.
     */
    private val _fileBrowser = MutableStateFlow<FileBrowserViewModel?>(null)
    val fileBrowser: StateFlow<FileBrowserViewModel?> = _fileBrowser

    /**
     * The whole flattened listing, not one page of it. totalPages is derived from its size and
     * pageSize, and the UI pages through it.
     */
    private val _attachments = MutableStateFlow<List<AttachmentItem>>(emptyList())
    val attachments: StateFlow<List<AttachmentItem>> = _attachments

    /**
     * One-based page index, kept within 1..max(1, totalPages) after every load.
     */
    private val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    /**
     * Percent from 0 to 100 for the running download. It is reset to 0 at the start and one second
     * after the end of each download.
     */
    private val _downloadProgress = MutableStateFlow(0)
    val downloadProgress: StateFlow<Int> = _downloadProgress

    // Last loaded (woID, subdirectory); used to skip reloading the same listing.
    private var lastKey: Pair<String, String?>? = null

    val logTitle = "WorkOrderAttachmentsViewModel"

    /**
     * Pages outside 1..totalPages are ignored; with 3 pages, page 4 or 0 changes nothing. When
     * woID and subdirectory match the last load, loadAttachments returns at once, so only
     * currentPage changes.
     */
    fun setPage(woID: String, page: Int, subdirectory: String? = null) {
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            loadAttachments(woID, subdirectory)
        }
    }

    fun loadAttachments(woID: String, subdirectory: String? = null) {
        // Null, empty and blank subdirectories all become null, so " " and null share one cache
        // key.
        val cleanSubdirectory = subdirectory?.takeIf { it.isNotBlank() }
        val key = woID to cleanSubdirectory

        // The same listing is already held, so no fetch is made.
        if (lastKey == key && _fileBrowser.value != null) return
        // A call made while any load is running is dropped, not queued.
        if (loading.value) return

        // The key is recorded before the fetch runs. A failed fetch clears it.
        lastKey = key

        // setLoading(true) runs inside the coroutine, so a second call made before it starts is
        // not yet blocked by the loading check.
        viewModelScope.launch {
            setLoading(true)

            try {
                val data = safeApiCall {
                    loadAttachmentsCall(
                        normSubdir = cleanSubdirectory,
                        woID = woID
                    )
                }

                // A null result counts as a failure. Clearing lastKey lets the next call for the
                // same key fetch again instead of being skipped.
                if (data != null) {
                    _fileBrowser.value = data

                    val folderItems = data.directories.map {
                        AttachmentItem.Folder(
                            id = it.id,
                            name = it.name,
                            security = it.security
                        )
                    }

                    val fileItems = data.files.map {
                        AttachmentItem.File(
                            id = it.id,
                            name = it.name,
                            url = it.url,
                            size = it.size,
                            security = it.security
                        )
                    }

                    // Folders always come before files, whatever order the response uses.
                    val allItems = folderItems + fileItems
                    _attachments.value = allItems
                    // Ceiling division: 25 items with a pageSize of 10 gives (25 + 9) / 10 = 3
                    // pages. An empty listing gives 0.
                    _totalPages.value = ((allItems.size) + pageSize - 1) / pageSize
                    // Pulls the page back when the listing shrinks. If the user was on page 3 and
                    // the list drops to 12 items, there are 2 pages and currentPage becomes 2.
                    // maxOf keeps the upper bound at least 1 when there are 0 pages.
                    _currentPage.value = _currentPage.value.coerceIn(1, maxOf(1, _totalPages.value))
                    setNoResults(allItems.isEmpty())
                } else {
                    lastKey = null
                }
            } finally {
                // Runs on success, failure, exception and cancellation, so a failed fetch never
                // leaves later loads blocked.
                setLoading(false)
            }
        }
    }

    /**
     * Returns true only when the service reports success. Any exception is logged and gives false.
     * It does not refresh the listing, so the caller must call reloadAttachments to see the new
     * file.
     */
    suspend fun uploadAttachment(
        context: Context,
        uri: Uri,
        woID: Int,
        security: String,
        subdirectory: String = ""
    ): Boolean {
        try {
            val resolver = context.contentResolver
            // The name stays "file" when the provider returns no cursor, no rows or no display
            // name column.
            var fileName: String? = "file"
            resolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (cursor.moveToFirst() && nameIndex != -1) fileName = cursor.getString(nameIndex)
            }

            val mimeType = resolver.getType(uri) ?: "application/octet-stream"
            // An unreadable uri ends the upload with false before any request is made.
            val inputStream = resolver.openInputStream(uri) ?: return false
            // The whole file is read into memory before the request is built.
            val bytes = inputStream.use { it.readBytes() }
            val req = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
            // The service receives the file under the form field "file", with the display name as
            // its file name.
            val part = MultipartBody.Part.createFormData("file", fileName, req)

            val woIdBody = woID.toString().toRequestBody("text/plain".toMediaTypeOrNull())
            val securityBody = security.toRequestBody("text/plain".toMediaTypeOrNull())
            // The default empty subdirectory is sent as an empty text part, not left out.
            val subdirectoryBody = subdirectory.toRequestBody("text/plain".toMediaTypeOrNull())

            val response = safeApiCall {
                attachmentService.uploadAttachments(part, woIdBody, securityBody, subdirectoryBody)
            }

            return response?.success == true
        } catch (e: Exception) {
            Log.e(logTitle, "Upload failed", e)
        }

        return false
    }

    /**
     * Streams one file from the service into the uri the caller supplies and reports the outcome
     * by Toast. The caller gets no return value or callback.
     */
    fun downloadAttachment(
        context: Context,
        woID: String,
        subdirectory: String,
        fileName: String,
        uri: Uri
    ) {
        viewModelScope.launch {
            _downloadProgress.value = 0

            try {
                // Called directly rather than through safeApiCall, so network exceptions reach the
                // catch below.
                val response = attachmentService.downloadAttachment(woID, subdirectory, fileName)

                if (!response.isSuccessful || response.body() == null) {
                    Toast.makeText(
                        context,
                        "Download failed (${response.code()})",
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.e(logTitle, "Failed: ${response.code()}")
                    return@launch
                }

                // Copying runs on the IO dispatcher, in 8 KB chunks, so large files do not block
                // the main thread.
                withContext(Dispatchers.IO) { context.contentResolver.openOutputStream(uri)?.use { output ->
                    response.body()!!.byteStream().use { inputStream ->
                        val buffer = ByteArray(8192)
                        var total = 0L
                        val contentLength = response.body()!!.contentLength()
                        var read: Int

                        // read returns -1 at end of stream, which ends the loop. A read of 0 bytes
                        // continues it.
                        while (inputStream.read(buffer).also { read = it } >= 0) {
                            output.write(buffer, 0, read)
                            total += read
                            // For example, 4096 of 16384 bytes gives 100 * 4096 / 16384 = 25. When
                            // the length is unknown (-1) or 0, progress stays at 0.
                            _downloadProgress.value =
                                if (contentLength > 0) (100 * total / contentLength).toInt() else 0
                        }
                    }
                } }

                Toast.makeText(context, "$fileName downloaded successfully.", Toast.LENGTH_SHORT)
                    .show()

            } catch (e: Exception) {
                Toast.makeText(
                    context,
                    "An error occurred while downloading.",
                    Toast.LENGTH_SHORT
                ).show()
                Log.e(logTitle, "Error downloading file", e)
            } finally {
                // Progress keeps its final value for one second before it drops back to 0.
                delay(1000)
                _downloadProgress.value = 0
            }
        }
    }

    fun createFolder(
        woID: String,
        folderName: String,
        security: String,
        subdirectory: String = "",
        onResult: (Boolean, String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            // Set once the reload is started, so the finally block leaves the loading flag to the
            // reload's own coroutine.
            var reloading = false

            try {
                val body = CreateFolderRequest(woID, folderName, security, subdirectory)

                val response = safeApiCall {
                    attachmentService.createFolder(body)
                }

                if (response?.success == true) {
                    onResult(true, response.message)
                    setLoading(false) // or loadAttachments drops the reload as a load already running
                    reloading = true
                    // An empty subdirectory is passed as null, which loadAttachments treats as the
                    // same root key.
                    reloadAttachments(woID, subdirectory.takeIf { it.isNotEmpty() })
                } else {
                    // The server's message comes first, then the base class's errorMessage, then
                    // fixed text.
                    val message = response?.message ?: errorMessage.value ?: "Failed to create folder."
                    onResult(false, message)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error creating folder", e)
                onResult(false, "An unexpected error occurred.")
            } finally {
                if (!reloading) setLoading(false)
            }
        }
    }

    /**
     * Follows the same sequence as createFolder: raise loading, call the service, report through
     * onResult, lower loading and reload on success.
     */
    fun renameFile(
        attachmentID: Int,
        woID: String,
        oldFileName: String,
        newFileName: String,
        subdirectory: String = "",
        onResult: (Boolean, String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            var reloading = false

            try {
                val body = RenameFileRequest(attachmentID, woID, oldFileName, newFileName, subdirectory)
                val response = safeApiCall { attachmentService.renameFile(body) }

                if (response?.success == true) {
                    onResult(true, response.message)
                    setLoading(false) // or loadAttachments drops the reload as a load already running
                    reloading = true
                    reloadAttachments(woID, subdirectory.takeIf { it.isNotEmpty() })
                } else {
                    // Unlike createFolder, this falls back straight to fixed text and does not
                    // consult errorMessage.
                    onResult(false, response?.message ?: "Failed to rename file.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error renaming file", e)
                onResult(false, "An unexpected error occurred.")
            } finally {
                if (!reloading) setLoading(false)
            }
        }
    }

    /**
     * Same sequence as renameFile, using the folder request and service call.
     */
    fun renameFolder(
        attachmentID: Int,
        woID: String,
        oldFolderName: String,
        newFolderName: String,
        subdirectory: String = "",
        onResult: (Boolean, String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            var reloading = false

            try {
                val body = RenameFolderRequest(attachmentID, woID, oldFolderName, newFolderName, subdirectory)
                val response = safeApiCall { attachmentService.renameFolder(body) }

                if (response?.success == true) {
                    onResult(true, response.message)
                    setLoading(false) // or loadAttachments drops the reload as a load already running
                    reloading = true
                    reloadAttachments(woID, subdirectory.takeIf { it.isNotEmpty() })
                } else {
                    onResult(false, response?.message ?: "Failed to rename folder.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error renaming folder", e)
                onResult(false, "An unexpected error occurred.")
            } finally {
                if (!reloading) setLoading(false)
            }
        }
    }

    /**
     * Never touches the loading flag, so the reload after success is not blocked by this method
     * itself.
     */
    fun updateSecurity(
        attachmentID: Int,
        security: String,
        woID: String,
        subdirectory: String = "",
        onResult: (Boolean, String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val body = UpdateSecurityRequest(attachmentID, security)
                val response = safeApiCall { attachmentService.updateSecurity(body) }

                if (response?.success == true) {
                    onResult(true, response.message)
                    // Uses isNotBlank where the other methods use isNotEmpty. loadAttachments maps
                    // blank to null anyway, so both give the same key.
                    reloadAttachments(woID, subdirectory.takeIf { it.isNotBlank() })
                } else {
                    onResult(false, response?.message ?: "Failed to update security.")
                }
            } catch (e: Exception) {
                // This is the only handler here that does not log the exception.
                onResult(false, "An unexpected error occurred.")
            }
        }
    }

    /**
     * Clearing lastKey forces a fetch even for the listing already shown. The call is still
     * dropped if another load holds the loading flag.
     */
    fun reloadAttachments(woID: String, subdirectory: String? = null) {
        lastKey = null
        loadAttachments(woID, subdirectory)
    }

    fun deleteFile(
        attachmentID: Int,
        woID: String,
        fileName: String,
        subdirectory: String = "",
        onResult: (Boolean, String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val body = DeleteFileRequest(attachmentID, woID, fileName, subdirectory)
                // The request object's fields are passed to the service one by one rather than
                // sent as a body.
                val response = safeApiCall { attachmentService.deleteFile(body.attachmentID, body.woID, body.fileName, body.subdirectory) }

                if (response?.success == true) {
                    onResult(true, response.message)
                    reloadAttachments(woID, subdirectory.takeIf { it.isNotEmpty() })
                } else {
                    // Uses the same fallback chain as createFolder: server message, then
                    // errorMessage, then fixed text.
                    onResult(false, response?.message ?: errorMessage.value ?: "Failed to delete file.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error deleting file", e)
                onResult(false, "An unexpected error occurred.")
            }
        }
    }

    fun deleteFolder(
        woID: String,
        folderName: String,
        subdirectory: String = "",
        onResult: (Boolean, String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val body = DeleteFolderRequest(woID, folderName, subdirectory)
                // Folders are addressed by name under woID and subdirectory, not by an id.
                val response = safeApiCall { attachmentService.deleteFolder(body.woID, body.folderName, body.subdirectory) }

                if (response?.success == true) {
                    onResult(true, response.message)
                    reloadAttachments(woID, subdirectory.takeIf { it.isNotEmpty() })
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
     * Deletes files by id and folders by name in a single request, then reloads once, not once per
     * item.
     */
    fun deleteSelectedAttachments(
        woID: String,
        selectedFileIDs: List<Int>,
        selectedFolders: List<String>,
        subdirectory: String = "",
        onResult: (Boolean, String) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            var reloading = false

            try {
                val body = DeleteSelectedAttachmentsRequest(
                    parentID = woID,
                    selectedFileIDs = selectedFileIDs,
                    selectedFolders = selectedFolders,
                    subdirectory = subdirectory
                )

                val response = safeApiCall {
                    attachmentService.deleteSelectedAttachments(body)
                }

                if (response?.success == true) {
                    onResult(true, response.message)
                    setLoading(false) // or loadAttachments drops the reload as a load already running
                    reloading = true
                    reloadAttachments(woID, subdirectory.takeIf { it.isNotEmpty() })
                } else {
                    onResult(false, response?.message ?: "Failed to delete selected items.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error deleting selected attachments", e)
                onResult(false, "An unexpected error occurred.")
            } finally {
                // Clears loading only when no reload was started, following the same rule as
                // createFolder.
                if (!reloading) setLoading(false)
            }
        }
    }
}
