package com.evrevik.portal.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast

/** Logs and toasts "Failed to prepare file for download.". */
internal fun prepareFileFailedNotice(context: Context) {
    Log.d("PhotoDownload", "Failed to prepare file for download.")
    // Toast needs a Looper thread, normally main; calling from a worker throws.
    Toast.makeText(context, "Failed to prepare file for download.", Toast.LENGTH_SHORT).show()
}
