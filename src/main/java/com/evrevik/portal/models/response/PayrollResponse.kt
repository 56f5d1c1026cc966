/*
 * Holds one response's list of payroll events as a single value.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.PayrollModel

data class PayrollResponse(
    val payrollEvents: List<PayrollModel>
)
