/*
 * Requests one page of contact search results using the view model's parent ID, query, current
 * page and page size.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.ContactsResponse
import retrofit2.Response

suspend fun ContactsViewModel.searchContactsPage(): Response<ContactsResponse> {
    return contactService.searchContacts(parentID, searchValue.value, _currentPage.value, pageSize)
}
