/*
 * Reports a failed start-download reply in a debug log and a short toast.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.evrevik.portal.models.response.DownloadResponse

class DownloadPhotoStartFailed(private val body: DownloadResponse?, private val context: Context) {
    operator fun invoke() {
        // Uses the server's message only when the body and its message are both non-null;
        // otherwise it falls back to the fixed text.
        val errorMsg = body?.message ?: "Start download failed."
        Log.d("PhotoDownload", errorMsg)
        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
    }
}
