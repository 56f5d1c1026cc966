/*
 * Records a photo's result as progress 100 or 0.
 */
package com.evrevik.portal.ui.components

import android.net.Uri
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal fun updateFileProgress(fileProgress: SnapshotStateMap<Uri, Int>, uri: Uri, success: Boolean, pendingPhotos: MutableIterator<Uri>) {
    fileProgress[uri] = if (success) 100 else 0
    // On success only, remove() drops the element that next() last returned, so the caller must
    // have called next() first.
    if (success) pendingPhotos.remove()
}
