/*
 * Five work order list filters, each value suffixed with "WO".
 */
package com.evrevik.portal.constants

object WorkOrdersView {
    const val OPEN = "OpenWO"
    const val CANCELED = "CanceledWO"
    const val COMPLETED = "CompletedWO"
    const val HOLD = "HoldWO"
    const val ALL = "AllWO"
}
