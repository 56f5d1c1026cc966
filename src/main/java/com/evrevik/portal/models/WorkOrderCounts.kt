/*
 * Groups an overall work order count with four per-status counts.
 */
package com.evrevik.portal.models

data class WorkOrderCounts(
    val total: Int,
    val open: Int,
    val completed: Int,
    val hold: Int,
    val canceled: Int
)
