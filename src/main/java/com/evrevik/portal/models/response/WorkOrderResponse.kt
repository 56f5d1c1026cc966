/*
 * A list of work orders plus totalCount, totalWoCount and stored counts for open, completed, hold
 * and canceled orders.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.WorkOrdersModel

data class WorkOrderResponse(
    val workOrders: List<WorkOrdersModel>,
    val totalCount: Int,
    val totalWoCount: Int,
    val openCount: Int,
    val completedCount: Int,
    val holdCount: Int,
    val canceledCount: Int
)
