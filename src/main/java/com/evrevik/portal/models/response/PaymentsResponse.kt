/*
 * Carries payment models and an integer total count, plus a balance that is 0.0 unless given.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.PaymentsModel

data class PaymentsResponse(val payments: List<PaymentsModel>, val totalCount: Int, val balance: Double = 0.0)
