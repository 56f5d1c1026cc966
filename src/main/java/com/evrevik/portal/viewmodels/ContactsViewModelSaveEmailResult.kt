/*
 * Suspends while contactService saves the given email model, then returns the Retrofit response as
 * received, so the caller checks success and body.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.ContactEmailsModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

private suspend fun ContactsViewModel.saveEmailResult(model: ContactEmailsModel): Response<GenericResponse> =
    contactService.saveEmail(model)
