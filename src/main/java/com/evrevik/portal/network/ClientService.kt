/*
 * Retrofit calls for clients themselves: paged listing and search, lookup, move, register and add,
 * and fetch, save and delete by string client ID. Collection calls use the clients/ prefix, while
 * calls on one client use client/, so the two groups differ by one letter in their paths. Every
 * call returns the raw Response for status checks.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.ClientsModel
import com.evrevik.portal.models.LookupClientModel
import com.evrevik.portal.models.MoveClientModel
import com.evrevik.portal.models.response.ClientsResponse
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ClientService {
    /**
     * pageSize defaults to 10 on the Kotlin side, and Retrofit always sends it, e.g.
     * page=1&pageSize=10.
     */
    @GET("clients/GetClients")
    suspend fun getClients(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<ClientsResponse>

    @GET("clients/SearchClients")
    suspend fun searchClients(
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<ClientsResponse>

    /**
     * lookupClient, registerClient and addClient all POST a body and return a GenericResponse;
     * moveClient uses PUT with its own model.
     */
    @POST("clients/LookupClient")
    suspend fun lookupClient(@Body model: LookupClientModel): Response<GenericResponse>

    @PUT("clients/MoveClient")
    suspend fun moveClient(@Body client: MoveClientModel): Response<GenericResponse>

    @POST("clients/RegisterClient")
    suspend fun registerClient(@Body client: ClientsModel): Response<GenericResponse>

    @POST("clients/AddClient")
    suspend fun addClient(@Body client: ClientsModel): Response<GenericResponse>

    /**
     * clientID is a String here and is percent-encoded by Retrofit as a single path segment.
     */
    @GET("client/GetClient/{clientID}")
    suspend fun getClient(
        @Path("clientID") clientID: String
    ): Response<ClientsModel>

    @PUT("client/SaveClient")
    suspend fun saveClient(@Body client: ClientsModel): Response<GenericResponse>

    @DELETE("client/DeleteClient/{clientID}")
    suspend fun deleteClient(
        @Path("clientID") clientID: String
    ): Response<GenericResponse>
}
