/*
 * Suspends while contactService deletes the contact with this ID, then returns the Retrofit
 * response as received.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

private suspend fun ContactsViewModel.deleteContactResult(contactID: Int): Response<GenericResponse> =
    contactService.deleteContact(contactID)
