/*
 * Suspends while contactService saves the given contact model, then returns the Retrofit response
 * with its GenericResponse body as received.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.ContactsModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

private suspend fun ContactsViewModel.saveContactResult(model: ContactsModel): Response<GenericResponse> =
    contactService.saveContact(model)
