/*
 * Declares Retrofit suspend calls that list techs under a parentID and assign or unassign them,
 * each returning a Response that callers must check.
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

interface WorkOrderTechListService {

    @GET("workorders/GetTechList/{parentID}")
    suspend fun getTechList(
        @Path("parentID") parentID: Int
    ): Response<TechListResponse>

    /**
     * assignTech and unassignTech post the same AssignTechRequest body and differ only in path.
     */
    @POST("workorders/AssignTech")
    suspend fun assignTech(@Body request: AssignTechRequest): Response<GenericResponse>

    @POST("workorders/UnassignTech")
    suspend fun unassignTech(@Body request: AssignTechRequest): Response<GenericResponse>

}
