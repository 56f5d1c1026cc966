/*
 * Groups the sender name and address with the mail server host, port, login and SSL flag, so all
 * email settings travel as one immutable value.
 */
package com.evrevik.portal.models

data class EmailModel(
    val emailID: Int,
    val emailHTML: Boolean,
    val emailFromAddress: String,
    val emailFromName: String,
    val emailHost: String,
    val emailUsername: String,
    val emailPassword: String,
    val emailPortNumber: Int,
    val emailEnableSsl: Boolean
)
