/*
 * Declares a Retrofit interface for listing, searching, reading and changing employee records.
 * List and search calls come in pairs: a general one and a ForManager one with identical
 * parameters and EmployeesResponse results. One EmployeesModel type is both the read result and
 * the body for saveEmployee, sent by PUT, and for addEmployee, sent by POST.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.EmployeesModel
import com.evrevik.portal.models.MoveEmployeeModel
import com.evrevik.portal.models.response.EmployeesResponse
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface EmployeeService {

    /**
     * pageSize defaults to 10 on the Kotlin side, so fetching page 3 without a size sends
     * page=3&pageSize=10.
     */
    @GET("employees/GetEmployees")
    suspend fun getEmployees(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<EmployeesResponse>

    @GET("employees/GetEmployeesForManager")
    suspend fun getEmployeesForManager(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<EmployeesResponse>

    /**
     * Unlike the plain list calls, both search calls have no pageSize default, so every caller
     * must pass it.
     */
    @GET("employees/SearchEmployees")
    suspend fun searchEmployees(
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<EmployeesResponse>

    @GET("employees/SearchEmployeesForManager")
    suspend fun searchEmployeesForManager(
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<EmployeesResponse>

    @GET("employees/GetEmployee/{employeeID}")
    suspend fun getEmployee(
        @Path("employeeID") employeeID: String
    ): Response<EmployeesModel>

    @PUT("employees/SaveEmployee")
    suspend fun saveEmployee(
        @Body employee: EmployeesModel
    ): Response<GenericResponse>

    @POST("employees/AddEmployee")
    suspend fun addEmployee(
        @Body employee: EmployeesModel
    ): Response<GenericResponse>

    @DELETE("employee/DeleteEmployee/{employeeID}")
    suspend fun deleteEmployee(
        @Path("employeeID") employeeID: String
    ): Response<GenericResponse>

    @PUT("employees/MoveEmployee")
    suspend fun moveEmployee(
        @Body employee: MoveEmployeeModel
    ): Response<GenericResponse>
}
