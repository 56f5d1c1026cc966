/*
 * Work order status pairs by role: Admin adds Hold and Canceled, Manager adds Hold only, and any
 * other level gets Choose, Open and Completed.
 */
package com.evrevik.portal.ui.shared

fun getWorkOrderStatusOptions(accessLevel: String): List<Pair<String, String>> {
    return buildList {
        add("" to "Choose...")
        add("Open" to "Open")
        add("Completed" to "Completed")
        if (accessLevel == "Admin") {
            add("Hold" to "Hold")
            add("Canceled" to "Canceled")
        }
        // The two level checks cannot both match, so Hold is added at most once.
        if (accessLevel == "Manager") {
            add("Hold" to "Hold")
        }
    }
}
