/*
 * Declares a Retrofit interface for the home screen. It reads and switches a stored main view, and
 * lists and searches work orders and quotes by page.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.response.QuoteResponse
import com.evrevik.portal.models.response.WorkOrderResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface HomeService {

    /**
     * The configured converter must be able to turn this body into a String.
     */
    @GET("home/GetView")
    suspend fun getView(): Response<String>

    @GET("home/ChangeView")
    suspend fun changeView(
        @Query("mainView") mainView: String
    ): Response<Boolean>

    @GET("home/GetWorkOrders")
    suspend fun getWorkOrders(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<WorkOrderResponse>

    /**
     * Work-order and quote searches share the same field, value and paging shape. Unlike the list
     * calls, they require an explicit pageSize.
     */
    @GET("home/SearchWorkOrders")
    suspend fun searchWorkOrders(
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<WorkOrderResponse>

    @GET("home/GetQuotes")
    suspend fun getQuotes(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<QuoteResponse>

    @GET("home/SearchQuotes")
    suspend fun searchQuotes(
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<QuoteResponse>
}
