/*
 * Retrofit calls for a client's phone numbers: a list by client ID string, and fetch, add,
 * PUT-save and DELETE of one phone by integer ID. The same PhonesModel type is also sent by
 * ContactService.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.PhonesModel
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.PhonesResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface ClientPhoneService {
    /**
     * Takes no page or pageSize parameters, unlike the other per-client list calls.
     */
    @GET("client/GetPhones/{clientID}")
    suspend fun getPhones(
        @Path("clientID") clientID: String
    ): Response<PhonesResponse>

    @GET("client/GetPhone/{phoneID}")
    suspend fun getPhone(
        @Path("phoneID") phoneID: Int
    ): Response<PhonesModel>

    @POST("client/AddPhone")
    suspend fun addPhone(@Body phone: PhonesModel): Response<GenericResponse>

    @PUT("client/SavePhone")
    suspend fun savePhone(@Body phone: PhonesModel): Response<GenericResponse>

    @DELETE("client/DeletePhone/{phoneID}")
    suspend fun deletePhone(
        @Path("phoneID") phoneID: Int
    ): Response<GenericResponse>
}
