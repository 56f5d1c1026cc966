/*
 * Reports an exception from the ZIP download as a long toast plus an error log with stack trace.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast

internal fun zipExceptionNotice(e: Exception, context: Context) {
    val msg = "Exception: ${e.localizedMessage}"
    Log.e("PhotoDownload", msg, e)
    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
}
