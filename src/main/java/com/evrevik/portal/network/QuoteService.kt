/*
 * Declares the Retrofit endpoints for quotes: create, fetch, update and delete; paged listing and
 * search across all quotes, one client's quotes or the ForTechs routes; counts, summary, Sow and
 * status saves; a view preference; and PDF download. The listing and search methods share a
 * page/pageSize pair and a QuoteResponse result, so one paging routine can drive any of them.
 * Every call is a suspend function that wraps its result in Retrofit's Response, which leaves
 * status checks to the caller.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.QuoteCounts
import com.evrevik.portal.models.QuoteStatusModel
import com.evrevik.portal.models.QuoteSummary
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.models.SowModel
import com.evrevik.portal.models.ViewQuote
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.QuoteResponse

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface QuoteService {

    @PUT("quotes/AddQuote")
    suspend fun addQuote(@Body quote: QuotesModel): Response<GenericResponse>

    @GET("quotes/GetQuote/{quoteID}")
    suspend fun getQuote(@Path("quoteID") quoteID: Int): Response<ViewQuote>

    /**
     * Omitting pageSize sends 10. The search methods below have no such default, so their callers
     * must always pass a page size.
     */
    @GET("quotes/GetQuotes")
    suspend fun getQuotes(@Query("page") page: Int, @Query("pageSize") pageSize: Int = 10): Response<QuoteResponse>

    @GET("quotes/GetCounts")
    suspend fun getCounts(): Response<QuoteCounts>

    @GET("quotes/GetCountsByUserID")
    suspend fun getCountsByUserID(): Response<QuoteCounts>

    @GET("quotes/SearchQuotes")
    suspend fun searchQuotes(
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<QuoteResponse>

    /**
     * clientID is a String path segment, which Retrofit URL-encodes, unlike the Int quoteID used
     * by the other routes.
     */
    @GET("client/GetQuotes/{clientID}")
    suspend fun getQuotesByClientID(
        @Path("clientID") clientID: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<QuoteResponse>

    @GET("client/SearchQuotes/{clientID}")
    suspend fun searchQuotesByClientID(
        @Path("clientID") clientID: String,
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<QuoteResponse>

    /**
     * Returns Response<Unit>, so success is judged from the status code alone, whereas addQuote
     * and deleteQuote return a GenericResponse body.
     */
    @PUT("quotes/UpdateQuote")
    suspend fun updateQuote(
        @Body updateQuote: QuotesModel
    ): Response<Unit>


    @DELETE("quotes/DeleteQuote/{quoteID}")
    suspend fun deleteQuote(@Path("quoteID") quoteID: Int): Response<GenericResponse>


    @PUT("quotes/SaveSow")
    suspend fun saveSow(@Body quote: SowModel): Response<GenericResponse>

    @GET("quotes/GetQuoteSummary/{quoteID}")
    suspend fun getQuoteSummary(@Path("quoteID") quoteID: Int): Response<QuoteSummary>


    @PUT("quotes/SaveStatus")
    suspend fun saveStatus(@Body quote: QuoteStatusModel): Response<GenericResponse>


    @GET("quotes/ChangeView")
    suspend fun changeView(@Query("quoteView") quoteView: String): Response<Boolean>

    @GET("quotes/GetView")
    suspend fun getView(): Response<String>

    @GET("quotes/GetQuotesForTechs")
    suspend fun getQuotesForTechs(@Query("page") page: Int, @Query("pageSize") pageSize: Int = 10): Response<QuoteResponse>

    @GET("quotes/SearchQuotesForTechs")
    suspend fun searchQuotesForTechs(
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<QuoteResponse>

    @GET("quotes/GeneratePdf")
    @Streaming
    suspend fun downloadQuotePdf(@Query("quoteID") quoteID: Int): Response<ResponseBody>


}
