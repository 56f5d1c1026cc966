/*
 * Two email-type strings; HOME has the same value, "Home", as PhoneTypes.HOME.
 */
package com.evrevik.portal.constants

object EmailTypes {
    const val HOME = "Home"
    const val WORK = "Work"
}
