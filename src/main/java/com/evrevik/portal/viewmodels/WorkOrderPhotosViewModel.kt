/*
 * Holds the photo state of one work order for the UI and reaches the server through photoService
 * and, for the file download itself, a separately built OkHttp client. The list loaders each
 * replace the photos flow (one page, all photos, or new photos) and loadPhoto fills currentPhoto;
 * all of them share the base class's loading flag, so a load requested while another runs is
 * dropped, not queued. currentPage and totalPages steer only the paged loader. Title and
 * description edits either change the local list first and are sent later by saveAllPhotoEdits, or
 * are sent first and mirrored locally by saveEditedPhoto. A download is a chain: the server
 * prepares a temporary file, its path is swapped for a URL, the bytes are streamed into a content
 * Uri while percent progress is published, and the server is then asked to delete the file.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.PhotoOrderUpdate
import com.evrevik.portal.models.PhotosModel
import com.evrevik.portal.models.SavePhotoModel
import com.evrevik.portal.models.request.DeletePhotosRequest
import com.evrevik.portal.models.request.DeleteTempFileRequest
import com.evrevik.portal.models.request.FilePathRequest
import com.evrevik.portal.models.request.ParentIDRequest
import com.evrevik.portal.models.request.SavePhotosRequest
import com.evrevik.portal.network.WorkOrderPhotoService
import com.evrevik.portal.utils.UnsafeOkHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Takes the photo service plus user preferences, which are handed straight to BaseViewModel.
 */
class WorkOrderPhotosViewModel (
    internal val photoService: WorkOrderPhotoService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    /**
     * Each load replaces the whole list, and the title and description edits rewrite matching
     * items in place until they are saved.
     */
    private val _photos = MutableStateFlow<List<PhotosModel>>(emptyList())
    val photos: StateFlow<List<PhotosModel>> = _photos

    private val _currentPhoto = MutableStateFlow<PhotosModel?>(null)
    val currentPhoto: StateFlow<PhotosModel?> = _currentPhoto

    /**
     * One-based page read by loadPhotos; being internal, it can also be set without the range
     * check in setPage.
     */
    internal val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    /**
     * Starts at 1, so setPage accepts only page 1 until a paged load has reported a total count.
     */
    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    /**
     * Percent of the running download, from 0 to 100; stays 0 while the server sends no content
     * length.
     */
    internal val _downloadProgress = MutableStateFlow(0)
    val downloadProgress: StateFlow<Int> = _downloadProgress

    val logTitle = "WorkOrderPhotosViewModel"

    /**
     * Pages outside 1..totalPages are ignored and nothing loads; with 3 pages, setPage(id, 4)
     * changes nothing.
     */
    fun setPage(woID: Int, page: Int) {
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            loadPhotos(woID)
        }
    }

    fun loadPhotos(woID: Int) {
        // Returning here means a second request made during a load is lost rather than run
        // afterwards.
        if (loading.value) return
        // The page size is read before launching, while the page number is read inside the
        // coroutine when the call is made.
        val pageSize = getPageSize()

        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    photoService.getPhotos(
                        woID = woID, page = _currentPage.value, pageSize = pageSize
                    )
                }

                if (response != null) {
                    _photos.value = response.photos.map { it.copy() }
                    // Ceiling division: totalCount 45 with page size 20 gives (45 + 19) / 20 = 3
                    // pages; a count of 0 gives 0 pages, so setPage then accepts no page at all.
                    _totalPages.value = ((response.totalCount + getPageSize() - 1) / getPageSize())
                    setNoResults(response.photos.isEmpty())

                } else {
                    // A null response clears the list and flags no results instead of keeping the
                    // previous page on screen.
                    _photos.value = emptyList()
                    setNoResults(true)
                }

            } catch (e: Exception) {
                // An exception leaves photos and the no-results flag as they were; only the
                // loading flag is reset in finally.
                Log.e(logTitle, "Error loading photos: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Same flow as loadPhotos but asks for every photo at once, so currentPage and totalPages are
     * left untouched.
     */
    fun loadNonPagedPhotos(woID: Int) {
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    photoService.getNonPagedPhotos(
                        woID = woID
                    )
                }

                if (response != null) {
                    _photos.value = response.photos.map { it.copy() }
                    setNoResults(response.photos.isEmpty())

                } else {
                    _photos.value = emptyList()
                    setNoResults(true)
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Error loading photos: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Like loadNonPagedPhotos but through getNewPhotos; its result also replaces the whole photos
     * list.
     */
    fun loadNewPhotos(woID: Int) {
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)

            try {
                val response = safeApiCall {
                    photoService.getNewPhotos(
                        woID = woID
                    )
                }

                if (response != null) {
                    _photos.value = response.photos.map { it.copy() }
                    setNoResults(response.photos.isEmpty())

                } else {
                    _photos.value = emptyList()
                    setNoResults(true)
                }

            } catch (e: Exception) {
                Log.e(logTitle, "Error loading new photos: ${e.message}", e)
            } finally {
                setLoading(false)
            }
        }
    }

    fun loadPhoto(photoID: Int) {
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)

            try {
                val res = safeApiCall {
                    photoService.getPhoto(photoID)
                }

                // A photo counts as found only when the response exists, reports success and
                // carries a photo; any other case clears currentPhoto.
                if (res != null && res.success && res.photo != null) {
                    _currentPhoto.value = res.photo
                    setNoResults(false)
                } else {
                    _currentPhoto.value = null
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading single photo: ${e.message}", e)
                // Unlike the list loaders, an exception here also clears the current photo and
                // flags no results.
                _currentPhoto.value = null
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Suspends until the upload ends and returns true only when the server reports success; a
     * missing stream, a null response or any exception gives false. It neither sets the loading
     * flag nor reloads the list.
     */
    suspend fun uploadPhoto(context: Context, uri: Uri, woID: Int): Boolean {
        return try {
            val contentResolver = context.contentResolver
            // Kept when the provider returns no cursor, no row or no display-name column.
            var fileName = "photo.jpg"

            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (cursor.moveToFirst() && nameIndex != -1) {
                    fileName = cursor.getString(nameIndex)
                }
            }

            // A provider that reports no MIME type is sent as image/jpeg.
            val mimeType = contentResolver.getType(uri) ?: "image/jpeg"
            val inputStream = contentResolver.openInputStream(uri) ?: return false
            // The whole file is read into memory before the request body is built; use closes the
            // stream afterwards.
            val requestFile = inputStream.use { it.readBytes() }
                .toRequestBody(mimeType.toMediaTypeOrNull())
            // Sent as the form field file under the display name, alongside the work order ID as a
            // plain-text part.
            val multipart = MultipartBody.Part.createFormData("file", fileName, requestFile)

            val woIDBody = woID.toString()
                .toRequestBody("text/plain".toMediaTypeOrNull())
            val response = safeApiCall {
                photoService.uploadPhotos(multipart, woIDBody)
            }
            response?.success == true
        } catch (e: Exception) {
            Log.e(logTitle, "Upload failed", e)
            false
        }
    }

    /**
     * Runs on viewModelScope, so onResult is called on the main thread; on success the callback
     * fires before the list is reloaded.
     */
    fun deleteSelectedPhotos(
        parentID: String, selectedPhotoIDs: List<Int>, onResult: (Boolean, String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response = safeApiCall {
                    val request = DeletePhotosRequest(
                        selectedPhotos = selectedPhotoIDs, parentID = parentID
                    )
                    photoService.deleteSelectedPhotos(request)
                }

                if (response == null) {
                    // Prefers the base class's last error message and falls back to a fixed text.
                    onResult(false, errorMessage.value ?: "Failed to delete photos.")
                } else {
                    // A page that the delete empties steps back a page before the reloads.
                    if (_currentPage.value > 1 && _photos.value.all { it.photoID in selectedPhotoIDs }) _currentPage.value -= 1
                    onResult(true, response.message)
                    // The reload waits 500 ms after the callback, and loadPhotos skips it if
                    // another load holds the loading flag at that moment.
                    delay(500)
                    // parentID doubles as the work order ID here and is parsed as an Int for the
                    // reload.
                    loadPhotos(parentID.toInt())
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Delete failed", e)
                onResult(false, "Delete operation failed.")
            }
        }
    }

    /**
     * Failures are only logged, and the local photos list is not reordered here; callers keep
     * their own order.
     */
    fun updatePhotoOrder(updates: List<PhotoOrderUpdate>) {
        viewModelScope.launch {
            try {
                val response = safeApiCall {
                    photoService.updatePhotoOrder(updates)
                }

                if (response == null) {
                    Log.e(logTitle, "Failed to update photo order")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error updating photo order: ${e.message}", e)
            }
        }
    }

    /**
     * Runs on the IO dispatcher and switches to the main thread only for toasts; each failed step
     * shows its own message and ends the chain.
     */
    fun downloadPhotoToUri(context: Context, woID: Int, uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Ask the server to prepare the work order's photos; it answers with the path of a temporary file
                val initiateResponse = photoService.startPhotoDownload(
                    ParentIDRequest(woID.toString())
                )
                if (!initiateResponse.isSuccessful) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "Download failed: ${initiateResponse.code()}", Toast.LENGTH_LONG).show()
                    }
                    return@launch
                }

                val downloadInfo = initiateResponse.body()
                // A body without success or with a blank path stops before any download URL is
                // requested.
                if (downloadInfo == null || !downloadInfo.success || downloadInfo.filePath.isBlank()) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "No file available for download.", Toast.LENGTH_LONG).show()
                    }
                    return@launch
                }

                val relativePathFromServer = downloadInfo.filePath

                // Exchange the prepared file's path for a download URL
                val prepareResponse = photoService.downloadPreparedPhoto(
                    FilePathRequest(relativePathFromServer)
                )
                if (!prepareResponse.isSuccessful) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "Could not get the download link.", Toast.LENGTH_LONG).show()
                    }
                    return@launch
                }

                val downloadUrlPayload = prepareResponse.body()
                val tempDownloadUrl = downloadUrlPayload?.fileUrl
                if (tempDownloadUrl.isNullOrBlank()) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "The download link is empty.", Toast.LENGTH_LONG).show()
                    }
                    return@launch
                }

                // Only from this point does the temporary-file cleanup in downloadZipToUri's
                // finally block run.
                downloadZipToUri(context, uri, tempDownloadUrl)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "Download error: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Must run off the main thread because execute blocks; downloadPhotoToUri calls it from
     * Dispatchers.IO.
     */
    suspend fun downloadZipToUri(context: Context, uri: Uri, downloadUrl: String) {
        try {
            val client = UnsafeOkHttpClient.get(true)
            val request = Request.Builder().url(downloadUrl).build()
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "Download failed: ${response.code}", Toast.LENGTH_LONG).show()
                }
                // Early returns close the response by hand; on the streaming path use closes the
                // byte stream instead.
                response.close()
                return
            }

            // contentLength is -1 when the server sends no length, which the progress formula
            // below treats as unknown.
            val totalBytes = response.body.contentLength()
            val inputStream = response.body.byteStream()
            val outputStream = context.contentResolver.openOutputStream(uri)
            if (outputStream == null) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "Unable to save the downloaded file.", Toast.LENGTH_LONG).show()
                }
                response.close()
                return
            }

            var downloaded = 0L
            val buffer = ByteArray(8192)

            inputStream.use { input ->
                outputStream.use { output ->
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        downloaded += read
                        // Integer percent: 4,096 of 16,384 bytes gives 4,096 * 100 / 16,384 = 25;
                        // with an unknown length it stays 0.
                        val progress = if (totalBytes > 0) (downloaded * 100 / totalBytes).toInt() else 0
                        // Each chunk of up to 8 KiB switches to the main thread once to publish
                        // progress.
                        withContext(Dispatchers.Main) {
                            _downloadProgress.value = progress
                        }
                    }
                }
            }

            withContext(Dispatchers.Main) {
                Toast.makeText(context, "Download complete.", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "Download error: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
            }
        } finally {
            // The server keeps a temporary file for each download; remove it whatever the outcome
            try {
                // The file is named by the download URL, not by the path from startPhotoDownload;
                // a failing delete is only logged.
                photoService.deleteTempPhotoZip(DeleteTempFileRequest(fileUrl = downloadUrl))
            } catch (e: Exception) {
                Log.e("PhotoDownload", "Failed to delete temp file on server: ${e.localizedMessage}")
            }
            withContext(Dispatchers.Main) {
                // Progress returns to 0 after every attempt, so a finished download does not keep
                // showing 100.
                _downloadProgress.value = 0
            }
        }
    }

    /**
     * Changes only the local list; nothing reaches the server until saveAllPhotoEdits runs. An
     * unknown photoID leaves the list unchanged.
     */
    fun updatePhotoTitle(photoID: Int, newTitle: String) {
        // update reapplies the mapping if another writer replaces the list in the meantime.
        _photos.update { old ->
            old.map {
                if (it.photoID == photoID) it.copy(title = newTitle) else it
            }
        }
    }

    fun updatePhotoDescription(photoID: Int, newDescription: String) {
        _photos.update { old ->
            old.map {
                if (it.photoID == photoID) it.copy(description = newDescription) else it
            }
        }
    }

    /**
     * Sends every photo currently in the list, edited or not, turning null titles and descriptions
     * into empty strings.
     */
    fun saveAllPhotoEdits(woID: Int, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            try {
                val payload = SavePhotosRequest(
                    photos = photos.value.map { photo ->
                        SavePhotoModel(
                            photoID = photo.photoID,
                            title = photo.title ?: "",
                            description = photo.description ?: ""
                        )
                    }
                )

                val response = safeApiCall {
                    saveAllPhotos(woID, payload)
                }

                // Success needs both a response and its success flag; a response without it passes
                // the server's message on.
                if (response != null && response.success) {
                    onResult(true, "Photos saved successfully.")
                } else {
                    onResult(false, response?.message ?: "Failed to save.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error updating photo: ${e.message}", e)
                onResult(false, "An error occurred.")
            }
        }
    }

    /**
     * Saves on the server first and mirrors the new text into the local list only after success,
     * so a failed save leaves the list as it was.
     */
    fun saveEditedPhoto(photoID: Int, newTitle: String, newDescription: String, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            try {
                val response = safeApiCall {
                    savePhotoRequest(
                        SavePhotoModel(photoID = photoID, title = newTitle, description = newDescription)
                    )
                }

                if (response != null && response.success) {
                    // A photo missing from the current list is still saved on the server but shows
                    // no local change.
                    updatePhotoTitle(photoID, newTitle)
                    updatePhotoDescription(photoID, newDescription)
                    onResult(true, "Photo saved successfully.")
                } else {
                    onResult(false, response?.message ?: "Failed to save.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error updating photo: ${e.message}", e)
                onResult(false, "An error occurred.")
            }
        }
    }
}
