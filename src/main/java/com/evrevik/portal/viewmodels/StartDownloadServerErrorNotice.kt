/*
 * Reports a non-success start-download reply by its HTTP status alone.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast
import retrofit2.Response
import com.evrevik.portal.models.response.DownloadResponse

/** Logs and toasts "Server error: <code>". */
internal fun startDownloadServerErrorNotice(
    startResponse: Response<DownloadResponse>,
    context: Context
) {
    // code() is the HTTP status, so a 500 reply yields Server error: 500.
    val msg = "Server error: ${startResponse.code()}"
    Log.d("PhotoDownload", msg)
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
