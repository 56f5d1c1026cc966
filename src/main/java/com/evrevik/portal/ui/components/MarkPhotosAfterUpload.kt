/*
 * Finishes an upload batch by clearing the uploading flag and notifying the caller, then either
 * navigating to the redirect route or asking the matching photo service to mark the item's photos
 * as not new, and closes the dialog last in both cases.
 */
package com.evrevik.portal.ui.components

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.evrevik.portal.network.QuotePhotoService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.WorkOrderPhotoService

internal suspend fun markPhotosAfterUpload(
    isUploading: MutableState<Boolean>,
    onUploadComplete: () -> Unit,
    redirectAfterUpload: MutableState<Boolean>,
    redirectTo: String?,
    itemType: String,
    itemID: Int,
    onDismiss: () -> Unit,
    navController: NavController
) {
    isUploading.value = false
    onUploadComplete()

    if (redirectAfterUpload.value) {
        // With the redirect flag set but no route given, nothing is navigated and no mark request
        // is sent.
        if (redirectTo != null) navController.navigate(redirectTo)
    } else {
        val workOrderPhotoService = RetrofitClient.createService(WorkOrderPhotoService::class.java)
        val quotePhotoService = RetrofitClient.createService(QuotePhotoService::class.java)
        try {
            // Any itemType other than "WorkOrder" is sent to the quote service.
            if (itemType == "WorkOrder") workOrderPhotoService.markPhotosAsNotNew(itemID) else quotePhotoService.markPhotosAsNotNew(itemID)
        } catch (e: Exception) {
            // A failed mark request is ignored; the dialog still closes
        }
    }
    onDismiss()
}
