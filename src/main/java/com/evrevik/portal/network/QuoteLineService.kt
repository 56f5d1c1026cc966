/*
 * Declares the Retrofit calls for a quote's lines: listing them for a user, adding, updating,
 * deleting and reordering.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.LineOrderUpdateModel
import com.evrevik.portal.models.LinesModel
import com.evrevik.portal.models.response.QuoteLinesResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface QuoteLineService {
    /**
     * The parentID argument fills the path segment named quoteID.
     */
    @GET("quotelines/GetLines/{quoteID}")
    suspend fun getLines(
        @Path("quoteID") parentID: Int,
        @Query("userID") userID: Int
    ): Response<QuoteLinesResponse>

    /**
     * Unit and Void responses carry no usable body, so only the status and headers can be checked.
     */
    @POST("quotelines/AddLine")
    suspend fun addLine(
        @Body line: LinesModel
    ): Response<Unit>

    @PUT("quotelines/UpdateLine")
    suspend fun updateLine(
        @Body line: LinesModel
    ): Response<Void>

    @POST("quotelines/DeleteLine/{lineID}")
    suspend fun deleteLine(
        @Path("lineID") lineID: Int
    ): Response<Unit>

    /**
     * Every reordered line is sent in one request as a list of LineOrderUpdateModel.
     */
    @POST("quotelines/UpdateLineSequenceNumber")
    suspend fun updateLineOrder(
        @Body lines: List<LineOrderUpdateModel>
    ): Response<Unit>
}
