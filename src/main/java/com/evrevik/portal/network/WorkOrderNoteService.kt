/*
 * Retrofit calls for work order notes: paged listing and search, fetching one note, and adding,
 * editing and deleting.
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

interface WorkOrderNoteService {

    /**
     * The woID path segment is filled from parentID. pageSize falls back to 10 when omitted.
     */
    @GET("workorders/GetNotes/{woID}")
    suspend fun getNotes(
        @Path("woID") parentID: Int,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<NotesResponse>

    @POST("workorders/AddNote")
    suspend fun addNote(
        @Body note: NotesModel
    ): Response<GenericResponse>

    /**
     * Saving sends the whole edited note by PUT, while deleteNote is a POST carrying only the ID
     * in its path.
     */
    @PUT("workorders/SaveNote")
    suspend fun saveNote(
        @Body updatedNote: NotesModel
    ): Response<GenericResponse>

    @GET("workorders/GetNote/{noteID}")
    suspend fun getNote(
        @Path("noteID") noteID: Int
    ): Response<NotesModel>

    @POST("workorders/DeleteNote/{noteID}")
    suspend fun deleteNote(
        @Path("noteID") noteID: Int
    ): Response<GenericResponse>

    /**
     * The search is scoped to one work order through the path. searchField and searchValue are
     * sent as query values alongside the paging values.
     */
    @GET("workorders/SearchNotes/{woID}")
    suspend fun searchNotes(
        @Path("woID") parentID: Int,
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<NotesResponse>
}
