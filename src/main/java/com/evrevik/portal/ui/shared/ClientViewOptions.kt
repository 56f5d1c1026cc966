/*
 * Builds the client screen's menu in display order, with one contact entry chosen by client type
 * and Payments inserted only for Admin.
 */
package com.evrevik.portal.ui.shared

fun getClientViewOptions(accessLevel: String, type: String): List<String> {
    return buildList {
        add("Tasks")
        // Any type other than exactly "Business" gets Phone Numbers.
        if (type == "Business") {
            add("Contacts")
        } else {
            add("Phone Numbers")
        }
        addAll(listOf("Locations", "Work Orders", "Quotes", "Notes"))
        if (accessLevel == "Admin") {
            add("Payments")
        }
        addAll(listOf("Attachments", "Users", "Edit"))
    }
}
