/*
 * Three security choices; ADMIN is "Admin", the same value as AccessLevels.ADMIN.
 */
package com.evrevik.portal.constants

object SecurityChoices {
    const val SHOP_ONLY = "Shop Only"
    const val ALL = "All"
    const val ADMIN = "Admin"
}
