/*
 * Carries a work order's ID, status, completion date and total.
 */
package com.evrevik.portal.models

data class WorkOrderStatusModel(
    val woID: Int,

    val parentID: String? = "", // nullable

    val status: String,
    val dateCompleted: String?,
    val woTotal: Double? = 0.0
)
