/*
 * Reports a server error on the start-download call by showing the Retrofit response's HTTP status
 * code in a debug log and a short toast.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.evrevik.portal.models.response.DownloadResponse
import retrofit2.Response

class DownloadPhotoServerError(private val startResponse: Response<DownloadResponse>, private val context: Context) {
    operator fun invoke(){
        // A 500 response, for example, gives the text "Server error: 500".
        val errorCode = "Server error: ${startResponse.code()}"
        Log.d("PhotoDownload", errorCode)
        Toast.makeText(
            context,
            errorCode,
            Toast.LENGTH_SHORT
        ).show()
    }
}
