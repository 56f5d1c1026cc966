/*
 * Reports a failed ZIP fetch made directly through OkHttp by its status code.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast
import okhttp3.Response

internal fun zipDownloadFailedNotice(response: Response, context: Context) {
    // code is a property on okhttp3.Response, not a method.
    val msg = "Download failed: ${response.code}"
    Log.d("PhotoDownload", msg)
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
