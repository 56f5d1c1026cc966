/*
 * Suspends while contactService deletes the phone with this ID, then returns the Retrofit response
 * as received.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

private suspend fun ContactsViewModel.deletePhoneResult(phoneID: Int): Response<GenericResponse> =
    contactService.deletePhone(phoneID)
