/*
 * Pairs a list of users with a separate totalCount, which nothing here ties to the list's size.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.UserModel

data class UsersResponse(
    val users: List<UserModel>,
    val totalCount: Int
)
