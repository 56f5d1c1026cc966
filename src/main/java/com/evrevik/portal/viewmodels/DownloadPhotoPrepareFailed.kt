/*
 * Reports that a file could not be prepared for download by writing the same fixed text to a debug
 * log and a short toast, which must be shown from a thread with a Looper.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast

class DownloadPhotoPrepareFailed(private val context: Context) {
    operator fun invoke() {
        Log.d("PhotoDownload", "Failed to prepare file for download.")
        Toast.makeText(
            context,
            "Failed to prepare file for download.",
            Toast.LENGTH_SHORT
        ).show()
    }
}
