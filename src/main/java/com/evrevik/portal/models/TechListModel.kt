/*
 * Holds three integer IDs, a first and last name and an assigned flag, none nullable.
 */
package com.evrevik.portal.models

data class TechListModel(
    val techListID: Int,
    val parentID: Int,
    val userID: Int,
    val firstName: String,
    val lastName: String,
    val assigned: Boolean
)
