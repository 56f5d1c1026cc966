/*
 * Three source strings in CamelCase, such as "WorkOrder" without a space.
 */
package com.evrevik.portal.constants

object Sources {
    const val WORK_ORDER = "WorkOrder"
    const val QUOTE = "Quote"
    const val PAYMENT = "Payment"
}
