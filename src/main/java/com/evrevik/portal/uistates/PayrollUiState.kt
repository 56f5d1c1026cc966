package com.evrevik.portal.uistates

/**
 * Represents employee compensation data
 * @property payrollID Unique payroll identifier
 * @property parentID Employee reference ID
 * @property firstName Employee first name
 * @property lastName Employee last name
 * @property amount Total payment amount
 * @property payDate Date of payment
 * @property startDate Payroll period start
 * @property endDate Payroll period end
 * @property paid Payment status flag
 * @property hours Regular working hours
 * @property otHours Overtime hours
 */
data class PayrollUiState(
    val payrollID: Int = 0,
    val parentID: Int = 0,
    val firstName: String? = null,
    val lastName: String? = null,
    val amount: Double = 0.0,
    val payDate: String = "",
    val startDate: String = "",
    val endDate: String? = null,
    val paid: Boolean = false,
    val hours: String? = null,
    val otHours: String? = null
)
