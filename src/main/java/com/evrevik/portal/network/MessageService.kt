/*
 * Declares a Retrofit interface for folder-based messages. It covers paged listing and search
 * within a named folder, recent messages, the user list, reading one message, composing, deleting,
 * emptying trash, and moving single or bulk selections. The folder travels as a plain string query
 * parameter, so callers must pass the folder name exactly as the server expects it.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.ComposeMessageModel
import com.evrevik.portal.models.request.BulkActionRequest
import com.evrevik.portal.models.request.BulkDeleteRequest
import com.evrevik.portal.models.request.BulkMoveRequest
import com.evrevik.portal.models.request.MoveMessageRequest
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.GetMessageResponse
import com.evrevik.portal.models.response.MessagesResponse
import com.evrevik.portal.models.response.RecentMessagesResponse
import com.evrevik.portal.models.response.UserListResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MessageService {

    /**
     * pageSize defaults to 10 here and in searchMessages, unlike the search calls of the other
     * services, which require it.
     */
    @GET("messages/GetMessages")
    suspend fun getMessages(
        @Query("folder") folder: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<MessagesResponse>

    @GET("messages/GetRecentMessages")
    suspend fun getRecentMessages(): Response<RecentMessagesResponse>

    @GET("messages/SearchMessages")
    suspend fun searchMessages(
        @Query("folder") folder: String,
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<MessagesResponse>

    @GET("messages/GetUserList")
    suspend fun getUserList(): Response<UserListResponse>

    /**
     * The message is addressed by its path ID, while userID goes along as a query parameter.
     */
    @GET("messages/GetMessage/{messID}")
    suspend fun getMessage(
        @Path("messID") messID: Int,
        @Query("userID") userID: Int
    ): Response<GetMessageResponse>

    @POST("messages/Compose")
    suspend fun composeMessage(
        @Body message: ComposeMessageModel
    ): Response<GenericResponse>

    /**
     * Along with the message ID in the path, delete sends the folder as a query parameter on the
     * DELETE request.
     */
    @DELETE("messages/Delete/{messID}")
    suspend fun deleteMessage(
        @Path("messID") messID: Int,
        @Query("folder") folder: String
    ): Response<GenericResponse>

    @DELETE("messages/EmptyTrash")
    suspend fun emptyTrash(): Response<GenericResponse>

    @POST("messages/MoveMessage")
    suspend fun moveMessage(
        @Body message: MoveMessageRequest
    ): Response<GenericResponse>

    /**
     * Bulk move, delete and action each POST one request object, so a whole selection changes in a
     * single round trip rather than one call per message.
     */
    @POST("messages/BulkMove")
    suspend fun bulkMove(
        @Body request: BulkMoveRequest
    ): Response<GenericResponse>

    @POST("messages/BulkDelete")
    suspend fun bulkDelete(
        @Body request: BulkDeleteRequest
    ): Response<GenericResponse>

    @POST("messages/BulkAction")
    suspend fun bulkAction(
        @Body request: BulkActionRequest
    ): Response<GenericResponse>
}
