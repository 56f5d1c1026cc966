/*
 * Confirms a saved ZIP with a short toast only; nothing is logged.
 */
package com.evrevik.portal.viewmodels

import android.content.Context
import android.widget.Toast

internal fun zipSavedNotice(context: Context) {
    Toast.makeText(context, "ZIP file saved successfully.", Toast.LENGTH_SHORT).show()
}
