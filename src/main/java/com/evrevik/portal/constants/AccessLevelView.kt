/*
 * Four role-label string constants; MANAGER equals AccessLevels.MANAGER, both "Manager".
 */
package com.evrevik.portal.constants

object AccessLevelView {
    const val TECHNICIAN = "Technician"
    const val MANAGER = "Manager"
    const val ADMINISTRATOR = "Administrator"
    const val CLIENT_USER = "Client User"
}
