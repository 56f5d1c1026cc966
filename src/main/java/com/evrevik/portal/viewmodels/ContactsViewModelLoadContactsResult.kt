/*
 * Requests one page of contacts under parentID, using pageSize and whatever page number
 * _currentPage holds when the call starts.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.ContactsResponse
import retrofit2.Response

private suspend fun ContactsViewModel.loadContactsResult(): Response<ContactsResponse> =
    contactService.getContacts(
        parentID,
        _currentPage.value,
        pageSize
    )
