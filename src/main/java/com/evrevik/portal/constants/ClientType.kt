/*
 * Two client-type strings, "Individual" and "Business", held as compile-time constants.
 */
package com.evrevik.portal.constants

object ClientType {
    const val INDIVIDUAL = "Individual"
    const val BUSINESS = "Business"
}
