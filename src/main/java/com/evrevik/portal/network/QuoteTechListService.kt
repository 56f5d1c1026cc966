/*
 * Declares Retrofit calls that fetch a parent's tech list and assign or unassign a tech. Both
 * changes post the same AssignTechRequest shape and return a GenericResponse, so one request
 * builder serves both directions.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.request.AssignTechRequest
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.TechListResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface QuoteTechListService {


    @GET("quotes/GetTechList/{parentID}")
    suspend fun getTechList(
        @Path("parentID") parentID: Int
    ): Response<TechListResponse>

    @POST("quotes/AssignTech")
    suspend fun assignTech(
        @Body request: AssignTechRequest
    ): Response<GenericResponse>

    @POST("quotes/UnassignTech")
    suspend fun unassignTech(
        @Body request: AssignTechRequest
    ): Response<GenericResponse>
}
