/*
 * Six phone-type strings; CUSTOM sits alongside fixed kinds such as CELL and FAX.
 */
package com.evrevik.portal.constants

object PhoneTypes {
    const val CELL = "Cell"
    const val HOME = "Home"
    const val OFFICE = "Office"
    const val FAX = "Fax"
    const val MAIN = "Main"
    const val CUSTOM = "Custom"
}
