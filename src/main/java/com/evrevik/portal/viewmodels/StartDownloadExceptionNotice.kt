/*
 * Reports an exception thrown while starting a download, keeping the stack trace in the log.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast

/** Logs the exception; long Toast. */
internal fun startDownloadExceptionNotice(e: Exception, context: Context) {
    // A null localizedMessage prints as the text null.
    val msg = "Exception: ${e.localizedMessage}"
    Log.e("PhotoDownload", msg, e)
    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
}
