/*
 * Declares the Retrofit endpoints for payroll records: listing, single fetch, create, update,
 * delete, paid and unpaid status changes, and a user list.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.PayrollModel
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.PayrollResponse
import com.evrevik.portal.models.response.UserListResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface PayrollService {
    @GET("payroll/GetPayroll")
    suspend fun getPayroll(): Response<PayrollResponse>

    /**
     * Overloads the no-argument getPayroll. Given an id, it fetches one PayrollModel instead of a
     * PayrollResponse.
     */
    @GET("payroll/GetPayrollByID/{payrollID}")
    suspend fun getPayroll(
        @Path("payrollID") payrollID: Int
    ): Response<PayrollModel>

    /**
     * Updates are sent as PUT, while creation at AddPayroll uses POST.
     */
    @PUT("payroll/SavePayroll")
    suspend fun savePayroll(
        @Body payroll: PayrollModel
    ): Response<GenericResponse>

    @POST("payroll/AddPayroll")
    suspend fun addPayroll(
        @Body payroll: PayrollModel
    ): Response<GenericResponse>

    @DELETE("payroll/DeletePayroll/{payrollID}")
    suspend fun deletePayroll(
        @Path("payrollID") payrollID: Int
    ): Response<GenericResponse>

    /**
     * markPaid and markUnpaid send no body. The payroll id in the path is their only input, and
     * each returns a GenericResponse.
     */
    @POST("payroll/MarkPaid/{payrollID}")
    suspend fun markPaid(
        @Path("payrollID") payrollID: Int
    ): Response<GenericResponse>

    @POST("payroll/MarkUnpaid/{payrollID}")
    suspend fun markUnpaid(
        @Path("payrollID") payrollID: Int
    ): Response<GenericResponse>

    @GET("payroll/GetUserList")
    suspend fun getUserList(): Response<UserListResponse>
}
