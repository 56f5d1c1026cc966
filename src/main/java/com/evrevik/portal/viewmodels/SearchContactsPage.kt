package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.ContactsResponse
import com.evrevik.portal.network.ContactService
import retrofit2.Response

suspend fun ContactsViewModel.searchContactsPage(): Response<ContactsResponse> {
    // searchValue must hold a non-null String, or this cast throws.
    return contactService.searchContacts(parentID, searchValue.value as String, _currentPage.value, pageSize)
}
