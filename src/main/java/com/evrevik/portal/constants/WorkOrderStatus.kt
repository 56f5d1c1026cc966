/*
 * Four work order statuses; HOLD has no counterpart in QuoteStatus.
 */
package com.evrevik.portal.constants

object WorkOrderStatus {
    const val OPEN = "Open"
    const val COMPLETED = "Completed"
    const val CANCELED = "Canceled"
    const val HOLD = "Hold"
}
