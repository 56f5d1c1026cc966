/*
 * Declares the Retrofit endpoints for work orders as suspend calls. Retrofit builds each request
 * from the path template, with @Path arguments filling the braces, @Query arguments appended to
 * the URL and @Body objects sent as the request body. Each call returns a Response, so callers
 * must check isSuccessful before reading body() or errorBody(). The list and search calls page
 * their results through page and pageSize, and the rest act on one work order, quote or setting.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.SowModel
import com.evrevik.portal.models.ViewWorkOrder
import com.evrevik.portal.models.WorkOrderCounts
import com.evrevik.portal.models.WorkOrderStatusModel
import com.evrevik.portal.models.WorkOrderSummary
import com.evrevik.portal.models.WorkOrdersModel
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.WorkOrderListResponse
import com.evrevik.portal.models.response.WorkOrderResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

// Work Order related endpoints
interface WorkOrderService {

    /**
     * woID fills the {woID} segment, so getWorkOrder(42) requests workorders/GetWorkOrder/42.
     */
    @GET("workorders/GetWorkOrder/{woID}")
    suspend fun getWorkOrder(@Path("woID") woID: Int): Response<ViewWorkOrder>
    @GET("workorders/GetWorkOrderSummary/{woID}")
    suspend fun getWorkOrderSummary(@Path("woID") woID: Int): Response<WorkOrderSummary>

    /**
     * Kotlin supplies the pageSize default of 10 at the call site, so getWorkOrders(2) sends
     * page=2&pageSize=10.
     */
    @GET("workorders/GetWorkOrders")
    suspend fun getWorkOrders(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<WorkOrderResponse>

    /**
     * clientID is a String path segment, unlike the Int woID used elsewhere, and the path sits
     * under client/ rather than workorders/.
     */
    @GET("client/GetWorkOrders/{clientID}")
    suspend fun getWorkOrdersByClientID(
        @Path("clientID") clientID: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<WorkOrderResponse>

    @GET("workorders/GetCompletedWorkOrdersByClientID/{clientID}")
    suspend fun getCompletedWorkOrdersByClientID(
        @Path("clientID") clientID: String
    ): Response<WorkOrderListResponse>

    /**
     * Unlike the plain list calls, the search calls declare no default pageSize, so every caller
     * must pass one.
     */
    @GET("workorders/SearchWorkOrders")
    suspend fun searchWorkOrders(
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<WorkOrderResponse>

    @GET("client/SearchWorkOrders/{clientID}")
    suspend fun searchWorkOrdersByClientID(
        @Path("clientID") clientID: String,
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<WorkOrderResponse>

    @GET("workorders/GetCounts")
    suspend fun getCounts(): Response<WorkOrderCounts>

    @GET("workorders/GetCountsByUserID")
    suspend fun getCountsByUserID(): Response<WorkOrderCounts>

    @GET("workorders/GetView")
    suspend fun getView(): Response<String>

    /**
     * The chosen view travels as the woView query parameter, and the reply body is read as a
     * Boolean.
     */
    @GET("workorders/ChangeView")
    suspend fun changeView(@Query("woView") woView: String): Response<Boolean>

    @GET("workorders/GetNonPagedWorkOrders")
    suspend fun getNonPagedWorkOrders(): Response<WorkOrderListResponse>

    @GET("workorders/GeneratePdf")
    @Streaming
    suspend fun downloadWorkOrderPdf(
        @Query("woID") woID: Int
    ): Response<ResponseBody>

    /**
     * addWorkOrder and saveWorkOrder send the same WorkOrdersModel body and differ only in path.
     */
    @PUT("workorders/AddWorkOrder")
    suspend fun addWorkOrder(
        @Body workOrder: WorkOrdersModel
    ): Response<GenericResponse>

    @PUT("workorders/SaveWorkOrder")
    suspend fun saveWorkOrder(
        @Body workOrder: WorkOrdersModel
    ): Response<GenericResponse>

    @DELETE("workorders/DeleteWorkOrder/{woID}")
    suspend fun deleteWorkOrder(
        @Path("woID") woID: Int
    ):Response<GenericResponse>

    @PUT("workorders/SaveSow")
    suspend fun saveSow(
        @Body workOrder: SowModel
    ):Response<GenericResponse>

    @PUT("workorders/SaveStatus")
    suspend fun saveStatus(
        @Body workOrder: WorkOrderStatusModel
    ): Response<GenericResponse>

    @POST("workorders/MarkPaid/{woID}")
    suspend fun markPaid(
        @Path("woID") woID: Int
    ): Response<GenericResponse>

    /**
     * Unlike markPaid, this call also sends deletePayments as a query flag, written as true or
     * false.
     */
    @POST("workorders/MarkUnpaid/{woID}")
    suspend fun markUnpaid(
        @Path("woID") woID: Int,
        @Query("deletePayments") deletePayments: Boolean
    ): Response<GenericResponse>

    /**
     * Only the quote ID in the path is sent, with no request body.
     */
    @PUT("workorders/CreateFromQuote/{quoteID}")
    suspend fun addWorkOrderFromQuote(
        @Path("quoteID") quoteID: Int
    ): Response<GenericResponse>

}
