/*
 * Declares the single login call: the request model is posted as the body and the raw Response
 * comes back with its status.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.LoginRequestModel
import com.evrevik.portal.models.LoginResponseModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthService {
    @POST("account/Login")
    suspend fun login(@Body request: LoginRequestModel): Response<LoginResponseModel>
}
