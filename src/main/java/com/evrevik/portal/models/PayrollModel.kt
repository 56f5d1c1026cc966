/*
 * Holds one payroll entry as an immutable value; endDate, hours and otHours may be null.
 */
package com.evrevik.portal.models

data class PayrollModel(
    val payrollID: Int,
    val parentID: Int,
    val firstName: String?,
    val lastName: String?,
    val amount: Double,
    val payDate: String,
    val startDate: String,
    val endDate: String?,
    val paid: Boolean,
    val hours: Double?,
    val otHours: Double?
)
