/*
 * Declares the Retrofit calls for notes attached to a quote: paged listing, paged search by field
 * and value, single fetch, create, update and delete. Every change returns a GenericResponse.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.NotesModel
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.NotesResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

// Notes Service
interface QuoteNoteService {
    /**
     * The parentID argument fills the quoteID path segment, and the page size defaults to 10 when
     * omitted.
     */
    @GET("quotes/GetNotes/{quoteID}")
    suspend fun getNotes(
        @Path("quoteID") parentID: Int,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<NotesResponse>

    /**
     * searchField and searchValue are both sent as query parameters, and paging works as in
     * getNotes, with the same default page size of 10.
     */
    @GET("quotes/SearchNotes/{quoteID}")
    suspend fun searchNotes(
        @Path("quoteID") parentID: Int,
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<NotesResponse>

    @GET("quotes/GetNote/{noteID}")
    suspend fun getNote(
        @Path("noteID") noteID: Int
    ): Response<NotesModel>

    /**
     * Updates use PUT and creation uses POST, while deleteNote also uses POST rather than DELETE.
     */
    @PUT("quotes/SaveNote")
    suspend fun saveNote(
        @Body updatedNote: NotesModel
    ): Response<GenericResponse>

    @POST("quotes/AddNote")
    suspend fun addNote(
        @Body note: NotesModel
    ): Response<GenericResponse>

    @POST("quotes/DeleteNote/{noteID}")
    suspend fun deleteNote(
        @Path("noteID") noteID: Int
    ): Response<GenericResponse>
}
