/*
 * Retrofit calls for a client's users: paged listing and search under the client ID string, lock,
 * unlock and password reset by request body, and fetch, save and delete of one user by integer ID.
 * Lock, unlock, reset and save all POST a model and return a GenericResponse whose status the
 * caller checks.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.UserModel
import com.evrevik.portal.models.request.EditUserRequest
import com.evrevik.portal.models.request.ResetPasswordRequest
import com.evrevik.portal.models.request.UserRequest
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.UsersResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ClientUserService {
    /**
     * pageSize defaults to 10 and is always sent as a query value.
     */
    @GET("client/GetUsers/{clientID}")
    suspend fun getUsers(
        @Path("clientID") clientID: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<UsersResponse>

    @GET("client/SearchUsers/{clientID}")
    suspend fun searchUsers(
        @Path("clientID") clientID: String,
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<UsersResponse>

    @POST("client/Lock")
    suspend fun lockUser(@Body request: UserRequest): Response<GenericResponse>

    @POST("client/Unlock")
    suspend fun unlockUser(@Body request: UserRequest): Response<GenericResponse>

    @POST("client/Reset")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): Response<GenericResponse>

    /**
     * The Kotlin parameter userId fills the {id} path segment; deleteUser below uses the same
     * segment name.
     */
    @GET("client/GetUser/{id}")
    suspend fun getUser(
        @Path("id") userId: Int
    ): Response<UserModel>

    /**
     * Saving posts EditUserRequest rather than UserModel, so the read and write shapes differ.
     */
    @POST("client/SaveUser")
    suspend fun saveUser(@Body request: EditUserRequest): Response<GenericResponse>

    @DELETE("client/DeleteUser/{id}")
    suspend fun deleteUser(
        @Path("id") id: Int
    ): Response<GenericResponse>
}
