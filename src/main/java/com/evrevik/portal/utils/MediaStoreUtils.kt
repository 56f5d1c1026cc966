package com.evrevik.portal.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/**
 * Copies what a content Uri holds (a picked image, say) into the app's cache, under the name the
 * provider gives it, so it can be uploaded as a file. Null when the Uri can't be read.
 */
object MediaStoreUtils {
    fun getFileFromUri(context: Context, uri: Uri): File? {
        val name = displayName(context, uri) ?: uri.lastPathSegment?.substringAfterLast('/') ?: "upload"
        val file = File(context.cacheDir, "${System.currentTimeMillis()}_$name")
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
            file
        } catch (e: Exception) {
            null
        }
    }

    private fun displayName(context: Context, uri: Uri): String? =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
}
