/*
 * Fetches one page of message search results from the view model's current folder, search field,
 * value and page.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.MessagesResponse
import retrofit2.Response

private suspend fun MessagesViewModel.searchMessagesResult(): Response<MessagesResponse> {
    // The arguments are positional, so their order must match the parameter order of
    // searchMessages.
    return messageService.searchMessages(
        _folder.value,
        searchField.value,
        searchValue.value,
        _currentPage.value,
        pageSize
    )
}
