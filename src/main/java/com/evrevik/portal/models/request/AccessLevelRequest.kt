/*
 * Immutable data class holding an integer id, a name and an access level string.
 */
package com.evrevik.portal.models.request

data class AccessLevelRequest(
    val id: Int,
    val name: String,
    val accessLevel: String
)
