/*
 * Six profile view titles; four carry a "My " prefix, while SECURITY and PREFERENCES do not.
 */
package com.evrevik.portal.constants

object ProfileView {
    const val ACCOUNT = "My Account"
    const val ADDRESS = "My Address"
    const val AVATAR = "My Avatar"
    const val EMAIL_ADDRESS = "My Email Address"
    const val SECURITY = "Security"
    const val PREFERENCES = "Preferences"
}
