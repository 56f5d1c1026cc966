/*
 * Suspends while contactService fetches one contact by ID, then returns the Retrofit response
 * wrapping a ContactsModel.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.ContactsModel
import retrofit2.Response

private suspend fun ContactsViewModel.getContactResult(
    contactID: Int,
): Response<ContactsModel> =
    contactService.getContact(contactID)
