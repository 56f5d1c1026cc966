/*
 * Six settings view titles, each value ending in " Settings", such as "Tax Settings".
 */
package com.evrevik.portal.constants

object SettingsView {
    const val ADDRESS = "Address Settings"
    const val EMAIL = "Email Settings"
    const val MERCHANT = "Merchant Settings"
    const val TAX = "Tax Settings"
    const val VERSION = "Version Settings"
    const val FILTER = "Filter Settings"
}
