/*
 * Retrofit calls for contact titles: paged listing and search, and fetch, add, save and delete of
 * one title by integer ID. All calls return the raw Response, and a failed status leaves the body
 * null.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.ContactTitlesModel
import com.evrevik.portal.models.response.ContactTitlesResponse
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ContactTitleService {
    /**
     * pageSize defaults to 10 on the Kotlin side, so Retrofit always sends it.
     */
    @GET("titles/GetTitles")
    suspend fun getTitles(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<ContactTitlesResponse>

    @GET("titles/SearchTitles")
    suspend fun searchTitles(
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<ContactTitlesResponse>

    @GET("titles/GetTitle/{titleID}")
    suspend fun getTitle(
        @Path("titleID") titleID: Int
    ): Response<ContactTitlesModel>

    @POST("titles/AddTitle")
    suspend fun addTitle(@Body title: ContactTitlesModel): Response<GenericResponse>

    /**
     * Save is a POST like add, not a PUT as in the client and contact services; both carry the
     * full model as the body.
     */
    @POST("titles/SaveTitle")
    suspend fun saveTitle(@Body title: ContactTitlesModel): Response<GenericResponse>

    @DELETE("titles/DeleteTitle/{titleID}")
    suspend fun deleteTitle(
        @Path("titleID") titleID: Int
    ): Response<GenericResponse>
}
