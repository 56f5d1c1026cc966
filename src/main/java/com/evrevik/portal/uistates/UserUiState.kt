/*
 * Holds one user's profile as an immutable record; identity and name fields default to empty
 * strings, and password fields default to null.
 */
package com.evrevik.portal.uistates

/**
 * pageSize is the only nullable field with a non-null default, 12.
 */
data class UserUiState(
    val userID : Int = 0,
    val parentID : String = "",
    val firstName : String = "",
    val lastName : String = "",
    val email : String = "",
    val timeZone : String = "",
    val accessLevel : String = "",
    val password : String? = null,
    val newPassword : String? = null,
    val confirmPassword : String? = null,
    val theme : String? = null,
    val pageSize : Int? = 12,
    val photoUrl : String? = null,
)
