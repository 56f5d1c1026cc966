/*
 * Declares a Retrofit interface for expenses. It offers paged listing and search, read and delete
 * by integer ID, create and update with an optional attached file, and streaming that file back.
 * saveExpense exists twice at the same path: one sends an ExpensesModel as a JSON body, the other
 * sends multipart text fields, and Kotlin picks the overload by argument types.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.ExpensesModel
import com.evrevik.portal.models.response.ExpensesResponse
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.UploadFileResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface ExpenseService {

    @GET("expenses/GetExpenses")
    suspend fun getExpenses(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<ExpensesResponse>

    @GET("expenses/SearchExpenses")
    suspend fun searchExpenses(
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<ExpensesResponse>

    @GET("expenses/GetExpense/{expenseID}")
    suspend fun getExpense(
        @Path("expenseID") expenseID: Int
    ): Response<ExpensesModel>

    @POST("expenses/SaveExpense")
    suspend fun saveExpense(
        @Body expense: ExpensesModel
    ): Response<GenericResponse>

    /**
     * file is nullable because Retrofit omits a null part. An expense can therefore be added
     * without an attachment, while all six text parts are always sent.
     */
    @Multipart
    @POST("expenses/AddExpense")
    suspend fun addExpense(
        @Part file: MultipartBody.Part?,
        @Part("name") name: RequestBody,
        @Part("description") description: RequestBody,
        @Part("category") category: RequestBody,
        @Part("amount") amount: RequestBody,
        @Part("expenseDate") expenseDate: RequestBody,
        @Part("woRefID") woRefID: RequestBody
    ): Response<UploadFileResponse>

    @DELETE("expenses/DeleteExpense/{expenseID}")
    suspend fun deleteExpense(
        @Path("expenseID") expenseID: Int
    ): Response<GenericResponse>

    /**
     * Takes the same parts as addExpense plus expenseID naming the record to update. Every value
     * is a RequestBody, so numbers and dates must be converted to text first.
     */
    @Multipart
    @POST("expenses/SaveExpense")
    suspend fun saveExpense(
        @Part file: MultipartBody.Part?,
        @Part("expenseID") expenseID: RequestBody,
        @Part("name") name: RequestBody,
        @Part("description") description: RequestBody,
        @Part("category") category: RequestBody,
        @Part("amount") amount: RequestBody,
        @Part("expenseDate") expenseDate: RequestBody,
        @Part("woRefID") woRefID: RequestBody
    ): Response<UploadFileResponse>

    /**
     * Streamed, so the caller must read and close the body. expenseID is a String here although
     * the other expense calls take an Int.
     */
    @Streaming
    @GET("expenses/DownloadFile/{expenseID}")
    suspend fun downloadAttachment(
        @Path("expenseID") expenseID: String,
        @Query("fileName") fileName: String
    ): Response<ResponseBody>
}
