/*
 * Saves one photo's edited title and description in viewModelScope and reports the outcome through
 * onResult rather than a return value.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.models.SavePhotoModel
import kotlinx.coroutines.launch

fun QuotePhotosViewModel.saveEditedPhoto(
    photoId: Int,
    newTitle: String,
    newDescription: String,
    onResult: (success: Boolean, message: String) -> Unit
) {
    viewModelScope.launch {
        try {
            val updateRequest = SavePhotoModel(photoId, newTitle, newDescription)
            // The result is nullable, so a missing response falls through to the else branch.
            val response = safeApiCall { savePhotoEdit(updateRequest) }

            if (response?.success == true) {
                onResult(true, response.message)
            } else {
                // Uses a fixed message when there is no response to read one from.
                onResult(false, response?.message ?: "Failed to update photo.")
            }

        } catch (e: Exception) {
            // Any exception still ends in one onResult call with false.
            Log.e(logTitle, "Error updating photo: ${e.message}", e)
            onResult(false, "An error occurred while saving.")
        }
    }
}
