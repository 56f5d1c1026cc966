/*
 * Four quote statuses; OPEN and CANCELED equal the matching WorkOrderStatus values.
 */
package com.evrevik.portal.constants

object QuoteStatus {
    const val APPROVED = "Approved"
    const val OPEN = "Open"
    const val CANCELED = "Canceled"
    const val DENIED = "Denied"
}
