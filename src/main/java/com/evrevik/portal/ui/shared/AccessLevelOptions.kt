/*
 * Maps the user's access level to the roles they may assign, as value-to-label pairs: Admin gets
 * four, Manager gets two, and any other level, including a different case such as "admin", gets
 * none.
 */
package com.evrevik.portal.ui.shared

fun getAccessLevelOptions(accessLevel: String): List<Pair<String, String>> {
    return when (accessLevel) {
        "Admin" -> listOf(
            "Admin" to "Administrator",
            "Manager" to "Manager",
            "Tech" to "Technician",
            "Client" to "Client User"
        )

        "Manager" -> listOf(
            "Tech" to "Technician",
            "Client" to "Client User"
        )

        else -> emptyList()
    }
}
