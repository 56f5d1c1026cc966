/*
 * Eight quote view names whose values are identical, member for member, to WorkOrderView's; the
 * constant SOW holds "Scope of Work".
 */
package com.evrevik.portal.constants

object QuoteView {
    const val DETAILS = "Details"
    const val VIEW = "View"
    const val EDIT = "Edit"
    const val SOW = "Scope of Work"
    const val TECH_LIST = "Tech List"
    const val NOTES = "Notes"
    const val ATTACHMENTS = "Attachments"
    const val PHOTOS = "Photos"
}
