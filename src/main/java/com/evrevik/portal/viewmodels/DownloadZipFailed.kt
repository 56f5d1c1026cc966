/*
 * Reports an unsuccessful ZIP download by putting the OkHttp response's status code, read as a
 * property, into a debug log and a short toast.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast
import okhttp3.Response

class DownloadZipFailed(private val response: Response, private val context: Context){
    operator fun invoke(){
        val exceptionMsg = "Download failed: ${response.code}"
        Log.d("PhotoDownload", exceptionMsg)
        Toast.makeText(context, exceptionMsg, Toast.LENGTH_SHORT).show()
    }
}
