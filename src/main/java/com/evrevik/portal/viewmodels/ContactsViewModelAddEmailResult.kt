/*
 * Suspends while contactService adds the given email model, then returns the Retrofit response
 * with its GenericResponse body as received.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.ContactEmailsModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

private suspend fun ContactsViewModel.addEmailResult(model: ContactEmailsModel): Response<GenericResponse> =
    contactService.addEmail(model)
