/*
 * Declares the Retrofit profile calls: saveAccount and getAccountUser exchange a ProfileNameModel,
 * getAddress and saveAddress exchange a ProfileAccountModel, and both save calls return a
 * GenericResponse.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.ProfileAccountModel
import com.evrevik.portal.models.ProfileNameModel
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ProfileService {
    @POST("profile/SaveAccount")
    suspend fun saveAccount(
        @Body profile: ProfileNameModel
    ): Response<GenericResponse>

    @GET("profile/GetAddress")
    suspend fun getAddress(): Response<ProfileAccountModel>

    @POST("profile/SaveAddress")
    suspend fun saveAddress(
        @Body profile: ProfileAccountModel
    ): Response<GenericResponse>

    @GET("profile/GetAccountUser")
    suspend fun getAccountUser(): Response<ProfileNameModel>
}
