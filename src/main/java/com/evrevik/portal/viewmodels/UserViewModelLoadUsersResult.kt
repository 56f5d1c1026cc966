package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.UsersResponse
import retrofit2.Response

/**
 * Get the current page of users from the server
 *
 * @return The server's response containing the users
 */
internal suspend fun UserViewModel.loadUsersResult(): Response<UsersResponse> {
    // Reads the page and size at call time, so set _currentPage before calling.
    return userService.getUsers(_currentPage.value, pageSize)
}
