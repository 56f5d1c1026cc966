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
import com.evrevik.portal.models.request.DeleteTempFileRequest
import com.evrevik.portal.models.request.FilePathRequest
import com.evrevik.portal.models.request.ParentIDRequest
import com.evrevik.portal.models.request.SavePhotosRequest
import com.evrevik.portal.network.QuotePhotoService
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
import okhttp3.RequestBody.Companion.toRequestBody

class QuotePhotosViewModel(
    internal val photoService: QuotePhotoService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {

    // THIS is the shared set of photos for multi-photo operations
    private val _photos = MutableStateFlow<List<PhotosModel>>(emptyList())
    val photos: StateFlow<List<PhotosModel>> = _photos

    // Single-photo state
    private val _currentPhoto = MutableStateFlow<PhotosModel?>(null)
    val currentPhoto: StateFlow<PhotosModel?> = _currentPhoto

    // Page state
    internal val _currentPage = MutableStateFlow(1)
    val currentPage: StateFlow<Int> = _currentPage

    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages

    internal val _downloadProgress = MutableStateFlow(0)
    val downloadProgress: StateFlow<Int> = _downloadProgress

    val logTitle = "QuotePhotosViewModel"

    // Change page
    fun setPage(quoteID: Int, page: Int) {
        if (page in 1.._totalPages.value) {
            _currentPage.value = page
            loadPhotos(quoteID)
        }
    }

    /**
     * Load one page of photos for a quote
     */
    fun loadPhotos(quoteID: Int) {
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)
            try {
                val response =
                    safeApiCall {
                        photoService.getPhotos(quoteID, _currentPage.value, pageSize)
                    }

                if (response != null) {
                    // Copy each photo for list display
                    _photos.value = response.photos.map { it.copy() }

                    //  PAGINATION: total pages
                    _totalPages.value =
                        (response.totalCount + pageSize - 1) / pageSize

                    setNoResults(response.photos.isEmpty())
                } else {
                    // API returned error → empty list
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

    fun loadNonPagedPhotos(quoteID: Int) {
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)
            try {
                val response =
                    safeApiCall {
                        photoService.getNonPagedPhotos(quoteID)
                    }

                if (response != null) {
                    // Copy each photo for list display
                    _photos.value = response.photos.map { it.copy() }
                    setNoResults(response.photos.isEmpty())
                } else {
                    // API returned error → empty list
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

    //loads only freshly uploaded photos, Only list, NO details
    fun loadNewPhotos(quoteID: Int) {
        if (loading.value) return  // Don't run load photos if already loading global property

        viewModelScope.launch {
            setLoading(true)  // Tell the app: "we're working on it". global property

            try {
                val response =
                    safeApiCall {
                        photoService.getNewPhotos(quoteID)
                    }

                if (response != null) {
                    // Save the list to shared state
                    _photos.value = response.photos.map { photo ->
                        photo.copy()
                    }

                    setNoResults(
                        response.photos.isEmpty())
                    // Also update the shared UI flag
                } else {
                    // API call failed (404, no network, etc.)
                    _photos.value = emptyList() // Clear list
                    setNoResults(true) // Mark as no data
                }
            } catch (e: Exception) {
                // Catches any error and logs it for developer
                Log.e(logTitle, "Error loading new photos: ${e.message}", e)
            } finally {
                setLoading(false) // ✅ Always stop loading, no matter what
            }
        }
    }

    //Load photos details for one photo-Loads exactly one photo, including its image, title, and description
    fun loadPhoto(photoID: Int) {
        if (loading.value) return

        viewModelScope.launch {
            setLoading(true)
            try {
                val response =
                    safeApiCall {
                        photoService.getPhoto(photoID)
                    }

                if (response != null && response.success && response.photo != null) {
                    _currentPhoto.value = response.photo
                    setNoResults(false)
                } else {
                    _currentPhoto.value = null
                    setNoResults(true)
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error loading single photo: ${e.message}", e)
                _currentPhoto.value = null
                setNoResults(true)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Upload a photo from local storage
     */
    suspend fun uploadPhoto(context: Context, uri: Uri, quoteID: Int): Boolean {
        return try {
            val contentResolver = context.contentResolver
            var fileName = "photo.jpg"
            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (cursor.moveToFirst() && nameIndex != -1) {
                    fileName = cursor.getString(nameIndex)
                }
            }

            val mimeType = contentResolver.getType(uri) ?: "image/jpeg"
            val inputStream = contentResolver.openInputStream(uri) ?: return false
            val bytes = inputStream.use { it.readBytes() }

            val requestFile = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
            val filePart = MultipartBody.Part.createFormData("file", fileName, requestFile)
            val quoteIDPart = quoteID.toString().toRequestBody("text/plain".toMediaTypeOrNull())

            val result =
                safeApiCall {
                    photoService.uploadPhotos(filePart, quoteIDPart)
                }

            //  SUCCESS = result != null && result.success
            result != null && result.success

        } catch (e: Exception) {
            Log.e(logTitle, "Upload failed", e)
            false
        }
    }


    /**
     * Delete selected photos (multi-select delete)
     */
    fun deleteSelectedPhotos(
        parentID: String,
        selectedPhotoIDs: List<Int>,
        onResult: (Boolean, String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response =
                    safeApiCall {
                        deleteSelectedPhotosCall(selectedPhotoIDs, parentID)
                    }

                if (response == null) {
                    onResult(false, errorMessage.value ?: "Failed to delete photos.")
                    return@launch
                }

                // SUCCESS CASE (200 OK, body exists)
                // A page that the delete empties steps back a page before the reloads.
                if (_currentPage.value > 1 && _photos.value.all { it.photoID in selectedPhotoIDs }) _currentPage.value -= 1
                onResult(true, response.message)


                // Short pause before reloading the list
                delay(500)

                loadPhotos(Integer.parseInt(parentID))

            } catch (e: Exception) {
                Log.e(logTitle, "Delete failed", e)
                onResult(false, "Delete operation failed.")
            }
        }
    }

    /**
     * Update photo order (after drag/drop rearrangement)
     */
    fun updatePhotoOrder(updates: List<PhotoOrderUpdate>) {
        viewModelScope.launch {
            try {
                val response =
                    safeApiCall {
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
     * Prepare the quote's photos on the server and download them as a ZIP
     */
    fun downloadPhotoToUri(
        context: Context,
        quoteID: Int,
        uri: Uri
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // STEP 1: Ask backend to prepare photos and return file path
                val startResponse =
                    photoService.startPhotoDownload(ParentIDRequest(quoteID.toString())
                    )

                if (!startResponse.isSuccessful) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "Failed to start download: ${startResponse.code()}", Toast.LENGTH_LONG).show()
                    }
                    return@launch
                }

                val startResult =
                    startResponse.body()

                if (
                    startResult == null ||
                        !startResult.success ||
                        startResult.filePath.isBlank()
                ) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "Unable to prepare photos for download.", Toast.LENGTH_LONG).show()
                    }
                    return@launch
                }

                // STEP 2: Use file path to get HTTPS file URL
                val filePathResponse =
                    photoService.downloadPreparedPhoto(
                        FilePathRequest(startResult.filePath)
                    )

                if (!filePathResponse.isSuccessful
                ) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "Failed to get download link.", Toast.LENGTH_LONG).show()
                    }
                    return@launch
                }

                val fileUrl = filePathResponse.body()?.fileUrl

                if (fileUrl.isNullOrBlank()) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "No download link returned.", Toast.LENGTH_LONG).show()
                    }
                    return@launch
                }

                // STEP 3: Download ZIP from HTTPS URL
                downloadZipToUri(context, uri, fileUrl)

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "Download error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    // Streams the ZIP at downloadUrl into the given Uri, then asks the server to remove the temp file
    suspend fun downloadZipToUri(
        context: Context,
        uri: Uri,
        downloadUrl: String
    ) {
        try {
            // STEP 1: Create the OkHttp client, which checks the server certificate
            val client = UnsafeOkHttpClient.get(true)

            // STEP 2: Build HTTP request for the HTTPS ZIP download URL
            val request = okhttp3.Request.Builder()
                .url(downloadUrl)
                .build()

            // STEP 3: Execute the download request
            val response = client.newCall(request).execute()

            if (!response.isSuccessful) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "Download failed: ${response.code}", Toast.LENGTH_LONG).show()
                }
                response.close()
                return
            }

            // STEP 4: Get the total file size from headers for progress calculation
            val totalLength = response.body.contentLength()

            // STEP 5: Open input stream from HTTP response
            val inputStream = response.body.byteStream()

            // STEP 6: Open output stream to user-chosen Uri (SAF)
            val outputStream = context.contentResolver.openOutputStream(uri)

            if (outputStream == null) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "Unable to save the file.", Toast.LENGTH_LONG).show()
                }
                response.close()
                return
            }

            // STEP 7: Write data from HTTP to SAF output stream with progress
            var downloaded = 0L
            val buffer = ByteArray(8 * 1024)
            inputStream.use { input ->
                outputStream.use { out ->
                    var bytesRead: Int

                    while (input.read(buffer).also { bytesRead = it } >= 0) {
                        out.write(buffer, 0, bytesRead)
                        downloaded += bytesRead

                        // Calculate progress percentage
                        val progress = if (totalLength > 0) ((downloaded * 100) / totalLength).toInt() else 0
                        withContext(Dispatchers.Main) {
                            _downloadProgress.value = progress
                        }
                    }
                }
            }

            // STEP 8: Success notification after writing file
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "Photos downloaded successfully.", Toast.LENGTH_LONG).show()
            }

        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "Download error: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }finally {
            try {
                photoService.deleteTempPhotoZip(
                    DeleteTempFileRequest(downloadUrl)
                )
            } catch (e: Exception) {
                Log.e("PhotoDownload", "Failed to delete temp file on server: ${e.localizedMessage}")
            }

            withContext(Dispatchers.Main) {
                _downloadProgress.value = 0
            }
        }
    }

    /**
     * Update the title of a photo in the shared photo list
     */
    fun updatePhotoTitle(photoID: Int, newTitle: String) {
        _photos.update { list ->
            list.map { photo ->
                if (photo.photoID == photoID) {
                    photo.copy(title = newTitle)
                } else {
                    photo
                }
            }
        }
    }


    /**
     * Update the description of a photo in the shared photo list
     */
    fun updatePhotoDescription(photoID: Int, newDescription: String) {
        _photos.update { list ->
            list.map { photo ->
                if (photo.photoID == photoID) {
                    photo.copy(description = newDescription)
                } else {
                    photo
                }
            }
        }
    }

    //save all edited photo titles and descriptions
    fun saveAllPhotoEdits(quoteID: Int, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            try {

                // Build payload from in-memory edits
                val updates = photos.value
                    .map { photo ->
                        SavePhotoModel(
                            photo.photoID,
                            photo.title.orEmpty(),
                            photo.description.orEmpty()
                        )
                    }

                val requestPayload = SavePhotosRequest(updates)

                val response =
                    safeApiCall {
                        saveAllPhotos(quoteID, requestPayload)
                    }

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

    // adding editphoto from editphoto screen and saving it to the server
    fun saveEditedPhoto(
        photoID: Int,
        newTitle: String,
        newDescription: String,
        onResult: (success: Boolean, message: String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response =
                    safeApiCall {
                        savePhotoEdit(SavePhotoModel(photoID, newTitle, newDescription))
                    }

                if (response != null && response.success) {
                    onResult(true, "Photo saved successfully.")
                } else {
                    onResult(false, response?.message ?: "Failed to save photo.")
                }
            } catch (e: Exception) {
                Log.e(logTitle, "Error saving photo: ${e.message}", e)
                onResult(false, "An error occurred.")
            }
        }
    }

}
