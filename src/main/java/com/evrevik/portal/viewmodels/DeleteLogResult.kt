/*
 * Lets LogViewModel issue the log service's delete request and returns the raw Retrofit response.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response

suspend fun LogViewModel.deleteLogResult(): Response<GenericResponse>{
    return logService.deleteLogFile()
}
