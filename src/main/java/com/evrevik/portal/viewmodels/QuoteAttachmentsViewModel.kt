/*
 * Holds the state of a quote's attachment browser and sends the server requests that list, upload,
 * download, rename, re-secure and delete its files and folders. loadAttachments fetches one
 * folder, turns its directories and files into one list of AttachmentItem and derives page counts
 * from it. Each change reports back through an onResult callback and, on success, calls
 * reloadAttachments so the list is fetched again. The shared loading flag and lastKey decide
 * whether a load runs, so a load asked for while another is still running is dropped, not queued.
 * Downloads stream to a caller-chosen Uri and publish percent progress in downloadProgress.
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
import com.evrevik.portal.network.QuoteAttachmentService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class QuoteAttachmentsViewModel(
    internal val attachmentService: QuoteAttachmentService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    private val _fileBrowser = MutableStateFlow<FileBrowserViewModel?>(null)
    val fileBrowser: StateFlow<FileBrowserViewModel?> = _fileBrowser

    private val _attachments = MutableStateFlow<List<AttachmentItem>>(emptyList())
    val attachments: StateFlow<List<AttachmentItem>> = _attachments

    private val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    private val _downloadProgress = MutableStateFlow(0)
    val downloadProgress: StateFlow<Int> = _downloadProgress

    fun setPage(quoteID: String, page: Int, subdirectory: String? = null) {
        // Pages outside 1..totalPages are ignored; with 3 pages, setPage(id, 4) does nothing. If
        // the folder was already loaded under the same key, the loadAttachments call returns
        // early, so only currentPage changes.
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            loadAttachments(quoteID, subdirectory)
        }
    }

    val logTitle = "QuoteAttachmentsViewModel"
    /**
     * The quote id and normalised subdirectory of the last load that was started or succeeded;
     * loadAttachments skips a repeat of it while data is present.
     */
    private var lastKey: Pair<String, String?>? = null

    fun loadAttachments(quoteID: String, subdirectory: String? = null) {
        // Blank and null subdirectories become null, so "", "  " and null all give the same key
        // and the same request.
        val normSubdir = subdirectory?.takeIf { it.isNotBlank() }
        val key = quoteID to normSubdir

        // Allow refresh if data is missing
        if (lastKey == key && _fileBrowser.value != null) return
        // A call made while loading is true returns here before lastKey is set, so it leaves no
        // trace and is not retried.
        if (loading.value) return

        // The key is recorded before the coroutine starts, so an identical call made after a
        // successful load returns early.
        lastKey = key

        viewModelScope.launch {
            setLoading(true)
            try {
                val result = safeApiCall(loadAttachmentsCall(normSubdir, quoteID))

                result?.let { browser ->
                    _fileBrowser.value = browser

                    // Folders come first in the combined list, followed by files, each in server
                    // order.
                    val items = browser.directories.map {
                        AttachmentItem.Folder(it.id, it.name, it.security)
                    } + browser.files.map {
                        AttachmentItem.File(it.id, it.name, it.url, it.size, it.security)
                    }

                    _attachments.value = items
                    // Ceiling division: with a pageSize of 10, 25 items give (25 + 9) / 10 = 3
                    // pages. No items give 0 pages, which makes setPage reject every page.
                    _totalPages.value = (items.size + pageSize - 1) / pageSize
                    // Keeps the current page in range after the list shrinks: page 5 with 3 pages
                    // becomes 3, and 0 pages still clamps to 1.
                    _currentPage.value = _currentPage.value.coerceIn(1, maxOf(1, _totalPages.value))
                    setNoResults(items.isEmpty())
                }
                // A failed load forgets its key, so the same folder can be tried again.
                if (result == null) lastKey = null
            } finally {
                setLoading(false)
            }
        }
    }

    /** Upload a new attachment (file) */
    suspend fun uploadAttachment(
        context: Context,
        uri: Uri,
        quoteID: Int,
        security: String,
        subdirectory: String = ""
    ): Boolean {
        // Every failure ends as false, whether the stream cannot be opened, an exception is caught
        // or the server reports no success. This method does not change loading or reload the
        // list, so the caller must refresh.
        return try {
            val contentResolver = context.contentResolver

            // Get filename from Uri
            var fileName: String? = "file"
            // The display name is taken from the provider's first row. If there is no cursor, no
            // row or no DISPLAY_NAME column, the name stays "file".
            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (cursor.moveToFirst() && nameIndex != -1) fileName = cursor.getString(nameIndex)
            }

            // Get mime type
            val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"

            // Read file bytes
            val inputStream = contentResolver.openInputStream(uri) ?: return false
            // Reads the whole file into memory before building the request body.
            val fileBytes = inputStream.use { it.readBytes() }

            val requestBody = fileBytes.toRequestBody(mimeType.toMediaTypeOrNull())
            // Only the file part carries a filename; the quote id, security and subdirectory go as
            // plain-text parts, and an empty subdirectory is sent as an empty part.
            val multipartFile = MultipartBody.Part.createFormData("file", fileName, requestBody)

            val quoteBody = quoteID.toString().toRequestBody("text/plain".toMediaTypeOrNull())
            val securityBody = security.toRequestBody("text/plain".toMediaTypeOrNull())
            val subdirBody = subdirectory.toRequestBody("text/plain".toMediaTypeOrNull())

            // API call
            val response = safeApiCall {
                attachmentService.uploadAttachments(
                    multipartFile,
                    quoteBody,
                    securityBody,
                    subdirBody
                )
            }

            // True only when the call returned a response and its success flag is true; a null
            // response counts as a failure.
            response?.success == true
        } catch (e: Exception) {
            Log.e(logTitle, "Upload failed", e)
            false
        }
    }

    fun downloadAttachment(
        context: Context,
        quoteID: String,
        subdirectory: String,
        fileName: String,
        uri: Uri
    ) {
        viewModelScope.launch {
            // Progress is reset at the start, so a second download does not start from the last
            // value of the one before.
            _downloadProgress.value = 0
            try {
                // This call is made directly, not through safeApiCall, so network exceptions reach
                // the catch block below.
                val response = attachmentService.downloadAttachment(quoteID, subdirectory, fileName)
                val body = response.body()

                // Both an HTTP error status and a missing body end the download here, and the
                // toast shows the status code.
                if (!response.isSuccessful || body == null) {
                    Toast.makeText(
                        context,
                        "Download failed (${response.code()})",
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.e(logTitle, "Failed: ${response.code()}")
                    return@launch
                }

                // Save via SAF Uri
                withContext(Dispatchers.IO) { context.contentResolver.openOutputStream(uri)?.use { output ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(8 * 1024)
                        // contentLength is -1 when the size is unknown, so progress stays at 0
                        // until the stream ends.
                        val contentLength = body.contentLength()
                        var totalBytesRead: Long = 0
                        // The stream is copied in 8 KB chunks until read returns -1. With 200,000
                        // bytes expected and 50,000 written, progress is 50,000 × 100 / 200,000 =
                        // 25.
                        var bytes = input.read(buffer)
                        while (bytes >= 0) {
                            output.write(buffer, 0, bytes)
                            totalBytesRead += bytes
                            _downloadProgress.value = if (contentLength > 0) {
                                ((totalBytesRead * 100) / contentLength).toInt()
                            } else {
                                0
                            }
                            bytes = input.read(buffer)
                        }
                    }
                } }
                // This toast runs after withContext returns, back on the coroutine's own
                // dispatcher rather than the IO one.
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
                // Success and failure alike leave the progress value in place for one second
                // before it resets to 0.
                delay(1000)
                _downloadProgress.value = 0
            }
        }
    }

    fun createFolder(
        quoteID: String,
        folderName: String,
        security: String,
        subdirectory: String = "",
        onResult: (success: Boolean, message: String?) -> Unit
    ) {
        viewModelScope.launch {
            setLoading(true)
            // Set once a reload has started, so the finally block does not clear the loading flag
            // that the reload uses.
            var reloading = false
            try {
                val request = CreateFolderRequest(
                    parentID = quoteID,
                    folderName = folderName,
                    security = security,
                    subdirectory = subdirectory
                )

                val result = safeApiCall { attachmentService.createFolder(request) }

                if (result?.success == true) {
                    onResult(true, result.message)
                    // Empty maps to null so the reload uses the same key form as loadAttachments.
                    // loadAttachments would drop the reload as a load already running.
                    setLoading(false)
                    reloading = true
                    reloadAttachments(quoteID, subdirectory.ifEmpty { null })
                } else {
                    // The server's message comes first, then the shared errorMessage, then a fixed
                    // text.
                    val error = result?.message ?: errorMessage.value ?: "Failed to create folder."
                    onResult(false, error)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error creating folder", e)
                onResult(false, "An unexpected error occurred.")
            } finally {
                // Only the failure and exception paths clear loading here; on success it was
                // already cleared before the reload.
                if (!reloading) setLoading(false)
            }
        }
    }

    fun renameFile(
        attachmentID: Int,
        quoteID: String,
        oldFileName: String,
        newFileName: String,
        subdirectory: String = "",
        onResult: (Boolean, String?) -> Unit
    ) {
        // renameFileCall reports the server's message and reloads the listing after a rename.
        viewModelScope.launch { renameFileCall(attachmentID, quoteID, oldFileName, newFileName, subdirectory, onResult) }
    }

    fun renameFolder(
        attachmentID: Int,
        quoteID: String,
        oldFolderName: String,
        newFolderName: String,
        subdirectory: String = "",
        onResult: (Boolean, String?) -> Unit
    ) {
        // Works the same way as renameFile, passing the arguments on to renameFolderCall inside a
        // coroutine.
        viewModelScope.launch { renameFolderCall(attachmentID, quoteID, oldFolderName, newFolderName, subdirectory, onResult) }
    }

    fun updateSecurity(
        attachmentID: Int,
        security: String,
        quoteID: String,
        subdirectory: String = "",
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // Unlike createFolder, this and the delete methods never set loading, so their
                // reload is skipped if another load is still running.
                val result = safeApiCall { updateSecurityResult(attachmentID, security) }

                if (result?.success == true) {
                    onResult(true, result.message)
                    reloadAttachments(
                        quoteID = quoteID,
                        subdirectory = if (subdirectory.isNotBlank()) subdirectory else null
                    )
                } else {
                    onResult(false, result?.message ?: "Failed to update security.")
                }
            } catch (e: Exception) {
                onResult(false, "An unexpected error occurred.")
            }
        }
    }

    fun reloadAttachments(quoteID: String, subdirectory: String? = null) {
        // Clearing the key skips the already-loaded check, but a load that is still running still
        // makes loadAttachments return early.
        lastKey = null
        loadAttachments(quoteID, subdirectory)
    }

    fun deleteFile(
        attachmentID: Int,
        quoteID: String,
        fileName: String,
        subdirectory: String = "",
        onResult: (success: Boolean, message: String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val result = safeApiCall {
                    attachmentService.deleteFile(
                        attachmentID = attachmentID,
                        quoteID = quoteID,
                        fileName = fileName,
                        subdirectory = subdirectory
                    )
                }

                if (result?.success == true) {
                    onResult(true, result.message)
                    // The reload uses the subdirectory the file was deleted from, so the same
                    // folder is shown again.
                    reloadAttachments(quoteID, subdirectory.ifEmpty { null })
                } else {
                    val error = result?.message ?: errorMessage.value ?: "Failed to delete file."
                    onResult(false, error)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error deleting file", e)
                onResult(false, "An unexpected error occurred.")
            }
        }
    }

    fun deleteFolder(
        quoteID: String,
        folderName: String,
        subdirectory: String = "",
        onResult: (success: Boolean, message: String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val result = safeApiCall {
                    attachmentService.deleteFolder(
                        quoteID = quoteID,
                        folderName = folderName,
                        subdirectory = subdirectory
                    )
                }

                if (result?.success == true) {
                    onResult(true, result.message)
                    reloadAttachments(quoteID, subdirectory.ifEmpty { null })
                } else {
                    val error = result?.message ?: errorMessage.value ?: "Failed to delete folder."
                    onResult(false, error)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error deleting folder", e)
                onResult(false, "An unexpected error occurred.")
            }
        }
    }

    fun deleteSelectedAttachments(
        quoteID: String,
        selectedFileIDs: List<Int>,
        selectedFolders: List<String>,
        subdirectory: String = "",
        onResult: (Boolean, String?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // Files go by id and folders by name, both relative to the subdirectory.
                val request = DeleteSelectedAttachmentsRequest(quoteID, selectedFileIDs, selectedFolders, subdirectory)

                val response = safeApiCall {
                    attachmentService.deleteSelectedAttachments(request)
                }

                // Same test as result?.success == true in the other methods: a null response
                // counts as a failure.
                if (response != null && response.success) {
                    onResult(true, response.message)

                    // reload with the same subdirectory
                    reloadAttachments(quoteID, subdirectory.ifEmpty { null })
                } else {
                    onResult(false, response?.message ?: "Failed to delete attachments.")
                }
            } catch (e: Exception) {
                // Unlike the other methods, this one passes the exception's own message to the
                // caller and uses the fixed text only when that message is null.
                onResult(false, e.message ?: "Unexpected error occurred.")
            }
        }
    }

}
