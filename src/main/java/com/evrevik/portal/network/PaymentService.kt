/*
 * Declares the Retrofit endpoints for payments: filtered, sorted and paged listing for all
 * payments or for one client, single-payment fetch, create, update and delete, and two export
 * calls. The listing calls take their filters as required query arguments. The export calls make
 * every filter optional and return the raw response body instead of parsed models.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.PaymentsModel
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.PaymentsResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PaymentService {
    /**
     * A null month or year is left out of the query string entirely. The non-null strings are
     * always sent, even when empty.
     */
    @GET("payments/GetPayments")
    suspend fun getPayments(
        @Query("typeFilter") typeFilter: String,
        @Query("searchValue") value: String,
        @Query("month") month: Int?,
        @Query("year") year: Int?,
        @Query("sortBy") sortBy: String,
        @Query("sortDir") sortDir: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<PaymentsResponse>

    /**
     * Runs the same query as getPayments but limits it to one client, whose id goes into the path
     * as a string.
     */
    @GET("payments/GetPaymentsByUserID/{clientID}")
    suspend fun getPaymentsByUserID(
        @Path("clientID") clientID: String,
        @Query("typeFilter") typeFilter: String,
        @Query("searchValue") value: String,
        @Query("month") month: Int?,
        @Query("year") year: Int?,
        @Query("sortBy") sortBy: String,
        @Query("sortDir") sortDir: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<PaymentsResponse>

    /**
     * Returns the bare PaymentsModel rather than a PaymentsResponse wrapper.
     */
    @GET("payments/GetPayment/{paymentID}")
    suspend fun getPayment(
        @Path("paymentID") paymentID: Int
    ): Response<PaymentsModel>

    @POST("payments/SavePayment")
    suspend fun savePayment(
        @Body payment: PaymentsModel
    ): Response<GenericResponse>

    @POST("payments/AddPayment")
    suspend fun addPayment(
        @Body payment: PaymentsModel
    ): Response<GenericResponse>

    @DELETE("payments/DeletePayment/{paymentID}")
    suspend fun deletePayment(
        @Path("paymentID") paymentID: Int
    ): Response<GenericResponse>

    /**
     * The filters default to null, and Retrofit drops a null query parameter, so an export called
     * with only exportOption sends no filters at all. The result is an OkHttp ResponseBody, which
     * the caller must read and close.
     */
    @GET("payments/ExportPaymentsByClientID/{clientID}")
    suspend fun exportPaymentsByClientID(
        @Path("clientID") clientID: String,
        @Query("exportOption") exportOption: String,
        @Query("typeFilter") typeFilter: String? = null,
        @Query("searchValue") searchValue: String? = null,
        @Query("month") month: Int? = null,
        @Query("year") year: Int? = null,
        @Query("sortBy") sortBy: String? = null,
        @Query("sortDir") sortDir: String? = null
    ): Response<ResponseBody>

    /**
     * Takes the user as an Int path segment, whereas exportPaymentsByClientID takes a String
     * client id; the query parameters are the same.
     */
    @GET("payments/ExportPayments/{userID}")
    suspend fun exportPayments(
        @Path("userID") userID: Int,
        @Query("exportOption") exportOption: String,
        @Query("typeFilter") typeFilter: String? = null,
        @Query("searchValue") searchValue: String? = null,
        @Query("month") month: Int? = null,
        @Query("year") year: Int? = null,
        @Query("sortBy") sortBy: String? = null,
        @Query("sortDir") sortDir: String? = null
    ): Response<ResponseBody>
}
