/*
 * Retrofit calls for notes attached to a client: paged listing and search under the client's ID,
 * and fetch, add, save and delete of one note by integer ID. Save goes out as PUT, and delete as a
 * POST to a path carrying the ID.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.ClientNotesModel
import com.evrevik.portal.models.response.ClientNotesResponse
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ClientNoteService {
    /**
     * The Kotlin parameter parentID fills the {clientID} path segment. pageSize defaults to 10 and
     * is always sent.
     */
    @GET("client/GetNotes/{clientID}")
    suspend fun getNotes(
        @Path("clientID") parentID: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<ClientNotesResponse>

    @GET("client/SearchNotes/{clientID}")
    suspend fun searchNotes(
        @Path("clientID") parentID: String,
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<ClientNotesResponse>

    @GET("client/GetNote/{noteID}")
    suspend fun getNote(
        @Path("noteID") noteID: Int
    ): Response<ClientNotesModel>

    @POST("client/AddNote")
    suspend fun addNote(@Body note: ClientNotesModel): Response<GenericResponse>

    @PUT("client/SaveNote")
    suspend fun saveNote(@Body note: ClientNotesModel): Response<GenericResponse>

    @POST("client/DeleteNote/{noteID}")
    suspend fun deleteNote(
        @Path("noteID") noteID: Int
    ): Response<GenericResponse>
}
