/*
 * Reports that file streams could not be opened or that the content length was invalid, using
 * identical text in a debug log and a short toast.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast

class DownloadZipStreamError(private val context: Context){
    operator fun invoke(){
        Log.d("PhotoDownload", "Unable to open file streams or invalid content length.")
        Toast.makeText(
            context,
            "Unable to open file streams or invalid content length.",
            Toast.LENGTH_SHORT
        ).show()
    }
}
