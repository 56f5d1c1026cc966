/*
 * Reports the start-download response's message to logcat and a short toast.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.evrevik.portal.models.response.DownloadResponse

/** Logs and toasts body.message (or a default). */
internal fun startDownloadResultNotice(
    body: DownloadResponse?,
    context: Context
) {
    // A null body, or a null message, falls back to the default text.
    val msg = body?.message ?: "Start download failed."
    Log.d("PhotoDownload", msg)
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
