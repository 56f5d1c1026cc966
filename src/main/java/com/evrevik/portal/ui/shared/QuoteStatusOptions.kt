/*
 * Status value-to-label pairs, with the empty-value "Choose..." placeholder first; a new list is
 * built on each call.
 */
package com.evrevik.portal.ui.shared

fun getQuoteStatusOptions(): List<Pair<String, String>> {
    return mutableListOf<Pair<String, String>>(
        "" to "Choose...",
        "Open" to "Open",
        "Approved" to "Approved",
        "Denied" to "Denied",
        "Canceled" to "Canceled"
    )
}
