/*
 * Tells the user that no download URL came back, writing the same text to a debug log and a short
 * toast.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast

class DownloadPhotoNoUrl(private val context: Context){
    operator fun invoke() {
        Log.d("PhotoDownload", "No download URL returned.")
        Toast.makeText(context, "No download URL returned.", Toast.LENGTH_SHORT).show()
    }
}
