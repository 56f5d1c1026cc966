package com.evrevik.portal.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast

/** Logs and toasts "No download URL returned.". */
internal fun noDownloadUrlNotice(context: Context) {
    // Logged at debug level, unlike the exception notices, which use Log.e.
    Log.d("PhotoDownload", "No download URL returned.")
    Toast.makeText(context, "No download URL returned.", Toast.LENGTH_SHORT).show()
}
