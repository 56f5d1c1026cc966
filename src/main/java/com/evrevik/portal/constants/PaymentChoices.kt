/*
 * Three payment choice strings; PAYMENT matches Sources.PAYMENT, both "Payment".
 */
package com.evrevik.portal.constants

object PaymentChoices {
    const val INVOICE = "Invoice"
    const val CREDIT = "Credit"
    const val PAYMENT = "Payment"
}
