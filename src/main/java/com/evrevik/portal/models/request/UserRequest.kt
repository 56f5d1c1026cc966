/*
 * Pairs an integer ID with a name string; both fields are required and immutable.
 */
package com.evrevik.portal.models.request

data class UserRequest(
    val id: Int,
    val name: String
)
