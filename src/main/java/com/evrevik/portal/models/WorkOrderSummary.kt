/*
 * Pairs a work order status with its type; both are nullable.
 */
package com.evrevik.portal.models

data class WorkOrderSummary(
    val status: String?,
    val type: String?
)
