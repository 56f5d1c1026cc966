/*
 * Four short role strings; MANAGER shares the value "Manager" with AccessLevelView.MANAGER.
 */
package com.evrevik.portal.constants

object AccessLevels {
    const val TECH = "Tech"
    const val MANAGER = "Manager"
    const val ADMIN = "Admin"
    const val CLIENT = "Client"
}
