/*
 * Suspends while contactService adds the given phone model, then returns the Retrofit response
 * with its GenericResponse body as received.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.PhonesModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

private suspend fun ContactsViewModel.addPhoneResult(model: PhonesModel): Response<GenericResponse> =
    contactService.addPhone(model)
