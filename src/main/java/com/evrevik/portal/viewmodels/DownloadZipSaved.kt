/*
 * Confirms with a short toast that the ZIP file was saved; unlike the other handlers, it writes
 * nothing to the log.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.widget.Toast

class DownloadZipSaved(private val context: Context){
    operator fun invoke(){
        Toast.makeText(context, "ZIP file saved successfully.", Toast.LENGTH_SHORT).show()
    }
}
