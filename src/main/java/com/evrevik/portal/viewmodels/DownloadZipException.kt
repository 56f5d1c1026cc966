/*
 * Reports an exception from the ZIP download: it is logged at error level with its stack trace,
 * and its localized message is shown in a long toast.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast

class DownloadZipException(private val e: Exception, private val context: Context){
    operator fun invoke(){
        val exceptionMsg = "Exception: ${e.localizedMessage}"
        Log.e("PhotoDownload", exceptionMsg, e)
        Toast.makeText(context, exceptionMsg, Toast.LENGTH_LONG).show()
    }
}
