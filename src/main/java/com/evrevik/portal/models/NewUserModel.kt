/*
 * Bundles eight required non-null strings for a new user, including password and salt.
 */
package com.evrevik.portal.models

data class NewUserModel(
    val parentID: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val password: String,
    val passwordSalt: String,
    val timeZone: String,
    val accessLevel: String
)
