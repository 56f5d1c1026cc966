/*
 * Builds the work order action menu in the same order as the quote menu, but Details needs a
 * non-Client level, Open status and the type "Service Ticket".
 */
package com.evrevik.portal.ui.shared

fun getWorkOrderViewOptions(accessLevel: String, woStatus: String, woType: String): List<String> {
    return buildList {
        add("View")
        add("Edit")
        if (accessLevel == "Admin" || accessLevel == "Manager") {
            add("Tech List")
        }
        // For example, a Tech level on an Open "Service Ticket" gets View, Edit, Details, Photos,
        // Attachments, Notes, Scope of Work, and a Manager also gets Tech List after Edit.
        if (accessLevel != "Client") {
            if (woStatus == "Open") {
                if (woType == "Service Ticket") {
                    add("Details")
                }
            }
        }
        addAll(listOf("Photos", "Attachments", "Notes", "Scope of Work"))
    }
}
