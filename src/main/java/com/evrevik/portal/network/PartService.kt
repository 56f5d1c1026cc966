/*
 * Declares the Retrofit endpoints for parts: paged listing, listing and searching within a
 * category, an unpaged category list, and single-part fetch, create, update and delete. Every call
 * is a suspend function that returns Response, so HTTP error statuses come back inside the
 * Response for the caller to check rather than as exceptions.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.PartsModel
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.PartsResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PartService {
    @GET("parts/GetParts")
    suspend fun getParts(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<PartsResponse>

    /**
     * Retrofit inserts the category into the URL path and URL-encodes it, so spaces or slashes in
     * it do not split the path.
     */
    @GET("parts/GetPartsByCategory/{category}")
    suspend fun getPartsByCategory(
        @Path("category") category: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<PartsResponse>

    @GET("parts/GetNonPagedPartsByCategory/{category}")
    suspend fun getNonPagedPartsByCategory(
        @Path("category") category: String
    ): Response<PartsResponse>

    /**
     * Unlike the listing calls, both search calls have no default page size, so callers must pass
     * one.
     */
    @GET("parts/SearchParts")
    suspend fun searchParts(
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<PartsResponse>

    @GET("parts/SearchPartsByCategory/{category}")
    suspend fun searchPartsByCategory(
        @Path("category") category: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<PartsResponse>

    /**
     * Returns the bare PartsModel rather than a PartsResponse wrapper.
     */
    @GET("parts/GetPart/{partID}")
    suspend fun getPart(
        @Path("partID") partID: Int
    ): Response<PartsModel>

    @POST("parts/SavePart")
    suspend fun savePart(
        @Body part: PartsModel
    ): Response<GenericResponse>

    @POST("parts/AddPart")
    suspend fun addPart(
        @Body part: PartsModel
    ): Response<GenericResponse>

    @DELETE("parts/DeletePart/{partID}")
    suspend fun deletePart(
        @Path("partID") partID: Int
    ): Response<GenericResponse>
}
