/*
 * Three employee view names; EDIT and ATTACHMENTS have the same values as ClientView's members.
 */
package com.evrevik.portal.constants

object EmployeeView {
    const val VIEW = "View"
    const val EDIT = "Edit"
    const val ATTACHMENTS = "Attachments"
}
