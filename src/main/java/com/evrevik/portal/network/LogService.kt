/*
 * Reads the server log content as a LogResponse and deletes the log file; neither call takes any
 * argument.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.LogResponse
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET

interface LogService {

    @GET("log/GetLogContent")
    suspend fun getLogContent(): Response<LogResponse>

    @DELETE("log/DeleteLogFile")
    suspend fun deleteLogFile(): Response<GenericResponse>
}
