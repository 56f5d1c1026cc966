/*
 * Builds the quote action menu. Tech List is added for Admin or Manager, and Details only for
 * non-Client users on an Open quote; for example, a Manager on an Approved quote gets View, Edit,
 * Tech List, Photos, Attachments, Notes, Scope of Work.
 */
package com.evrevik.portal.ui.shared

fun getQuoteViewOptions(accessLevel: String, quoteStatus: String): List<String> {
    return buildList {
        add("View")
        add("Edit")
        if (accessLevel == "Admin" || accessLevel == "Manager") {
            add("Tech List")
        }
        if (accessLevel != "Client" && quoteStatus == "Open") {
            add("Details")
        }
        addAll(listOf("Photos", "Attachments", "Notes", "Scope of Work"))
    }
}
