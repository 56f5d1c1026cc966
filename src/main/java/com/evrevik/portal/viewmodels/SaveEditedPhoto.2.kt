/*
 * Saves a photo's edited title and description through the API wrapper, then reports success or
 * failure, with a message, through the callback.
 */
package com.evrevik.portal.viewmodels

import android.util.Log

import com.evrevik.portal.models.SavePhotoModel

suspend fun WorkOrderPhotosViewModel.saveEditedPhoto(photoID: Int, newTitle: String, newDescription: String, onResult: (Boolean, String) -> Unit) {
    try {
        val request = SavePhotoModel(photoID, newTitle, newDescription)
        val response = safeApiCall {
            savePhotoRequest(request)
        }

        if (response?.success == true) {
            onResult(true, response.message)
        } else {
            // A null response, or a null message on failure, falls back to the fixed text.
            onResult(false, response?.message ?: "Failed to update photo.")
        }
    } catch (ex: Exception) {
        Log.e(logTitle, "Error updating photo: ${ex.message}", ex)
        onResult(false, "An error occurred while saving.")
    }
}
