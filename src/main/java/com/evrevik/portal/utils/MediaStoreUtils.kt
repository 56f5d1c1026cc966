package com.evrevik.portal.utils

import android.content.Context
import android.net.Uri
import com.evrevik.portal.helpers.PublicFunctions
import java.io.File

/**
 * Copies what a content Uri holds (a picked image, say) into the app's cache, under its file name
 * (PublicFunctions.getFileName), so it can be uploaded as a file. Null when the Uri can't be read.
 */
object MediaStoreUtils {
    fun getFileFromUri(context: Context, uri: Uri): File? = try {
        val file = File(context.cacheDir, "${System.currentTimeMillis()}_${PublicFunctions.getFileName(context, uri)}")
        context.contentResolver.openInputStream(uri)?.use { source ->
            file.outputStream().use { source.copyTo(it) }
            file
        }
    } catch (e: Exception) {
        null
    }
}
