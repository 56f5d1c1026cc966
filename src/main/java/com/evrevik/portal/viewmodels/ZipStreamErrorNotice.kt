/*
 * One shared message covers both failures, unopenable file streams and an unusable content length,
 * in logcat and a toast.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.util.Log
import android.widget.Toast

internal fun zipStreamErrorNotice(context: Context) {
    Log.d("PhotoDownload", "Unable to open file streams or invalid content length.")
    Toast.makeText(context, "Unable to open file streams or invalid content length.", Toast.LENGTH_SHORT).show()
}
