/*
 * Note visibility choices are All, then Admin only for Admin users, then Shop Only.
 */
package com.evrevik.portal.ui.shared

fun getNotesOptions(accessLevel: String): List<String> {
    return buildList {
        add("All")
        if (accessLevel == "Admin") {
            add("Admin")
        }
        addAll(listOf("Shop Only"))
    }
}
