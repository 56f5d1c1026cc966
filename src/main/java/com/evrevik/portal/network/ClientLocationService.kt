/*
 * Retrofit calls for a client's locations: paged listing and search scoped by the client ID
 * string, plus fetch, add, save and delete of one location by integer ID. Responses come back raw,
 * so callers check the status before using the body.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.LocationsModel
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.LocationsResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ClientLocationService {
    /**
     * pageSize defaults to 10 on the Kotlin side and is always sent.
     */
    @GET("client/GetLocations/{clientID}")
    suspend fun getLocations(
        @Path("clientID") clientID: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<LocationsResponse>

    /**
     * Sends both searchField and searchValue as query values. Unlike getLocations, it has no
     * default page size.
     */
    @GET("client/SearchLocations/{clientID}")
    suspend fun searchLocations(
        @Path("clientID") clientID: String,
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<LocationsResponse>

    @GET("client/GetLocation/{locationID}")
    suspend fun getLocation(
        @Path("locationID") locationID: Int
    ): Response<LocationsModel>

    @POST("client/AddLocation")
    suspend fun addLocation(@Body location: LocationsModel): Response<GenericResponse>

    @POST("client/SaveLocation")
    suspend fun saveLocation(@Body location: LocationsModel): Response<GenericResponse>

    @DELETE("client/DeleteLocation/{locationID}")
    suspend fun deleteLocation(
        @Path("locationID") locationID: Int
    ): Response<GenericResponse>
}
