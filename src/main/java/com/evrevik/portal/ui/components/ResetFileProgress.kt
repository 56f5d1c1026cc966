/*
 * Sets one photo's upload progress back to zero.
 */
package com.evrevik.portal.ui.components

import android.net.Uri
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal fun resetFileProgress(fileProgress: SnapshotStateMap<Uri, Int>, uri: Uri) {
    fileProgress[uri] = 0
}
