/*
 * Eight work order view names, value for value identical to QuoteView, so a string alone cannot
 * tell the two apart.
 */
package com.evrevik.portal.constants

object WorkOrderView {
    const val DETAILS = "Details"
    const val VIEW = "View"
    const val EDIT = "Edit"
    const val SOW = "Scope of Work"
    const val TECH_LIST = "Tech List"
    const val NOTES = "Notes"
    const val ATTACHMENTS = "Attachments"
    const val PHOTOS = "Photos"
}
