/*
 * Eleven client view names as const strings; Kotlin inlines const val values into their callers,
 * so changing a value needs dependent code recompiled.
 */
package com.evrevik.portal.constants

object ClientView {
    const val EDIT = "Edit"
    const val WORK_ORDERS = "Work Orders"
    const val QUOTES = "Quotes"
    const val LOCATIONS = "Locations"
    const val CONTACTS = "Contacts"
    const val USERS = "Users"
    const val PHONE_NUMBERS = "Phone Numbers"
    const val NOTES = "Notes"
    const val TASKS = "Tasks"
    const val ATTACHMENTS = "Attachments"
    const val PAYMENTS = "Payments"
}
