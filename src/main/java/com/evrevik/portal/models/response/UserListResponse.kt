/*
 * Wraps a list of UserListModel entries, with no count or paging fields.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.UserListModel

data class UserListResponse(
    val users: List<UserListModel>
)
