/*
 * Retrofit calls for the line items of a work order: add, update, delete, fetch and reorder.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.LineOrderUpdateModel
import com.evrevik.portal.models.LinesModel
import com.evrevik.portal.models.response.WorkOrderLinesResponse

import kotlin.Unit

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface WorkOrderLineService {

    @POST("WorkOrderLines/AddLine")
    suspend fun addLine(@Body line: LinesModel): Response<Unit>

    /**
     * Uses PUT and Response<Void>, whose body is always null, so success can only be read from the
     * status code. The other writes use Response<Unit>, which discards any body.
     */
    @PUT("WorkOrderLines/UpdateLine")
    suspend fun updateLine(@Body line: LinesModel): Response<Void>

    @POST("WorkOrderLines/DeleteLine/{lineID}")
    suspend fun deleteLine(@Path("lineID") lineID: Int): Response<Unit>

    /**
     * The woID path segment is filled from parentID, and userID goes in the query string.
     */
    @GET("WorkOrderLines/GetLines/{woID}")
    suspend fun getLines(@Path("woID") parentID: Int, @Query("userID") userID: Int): Response<WorkOrderLinesResponse>

    /**
     * Sends the entire list of new sequence numbers in a single request.
     */
    @POST("WorkOrderLines/UpdateLineSequenceNumber")
    suspend fun updateLineOrder(@Body lines: List<LineOrderUpdateModel>): Response<Unit>
}
