/*
 * Sends a user search built from the view model's current search field, query, page and page size.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.UsersResponse
import retrofit2.Response

internal suspend fun UserViewModel.requestSearchUsers(): Response<UsersResponse> {
    // Each value is read once per call, so later state changes do not alter this request.
    val field = this.searchField.value
    val query = this.searchValue.value
    val page = this._currentPage.value
    val pageSize = this.pageSize

    return userService.searchUsers(field, query, page, pageSize)
}
