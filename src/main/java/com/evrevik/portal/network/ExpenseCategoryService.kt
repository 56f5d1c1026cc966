/*
 * Declares a Retrofit interface for expense categories. It offers paged listing and search, an
 * unpaged full list, and read, save, add and delete of one category addressed by an integer ID.
 * Save and add both POST a CategoriesModel and differ only in endpoint.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.CategoriesModel
import com.evrevik.portal.models.response.CategoriesResponse
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ExpenseCategoryService {

    @GET("expense_categories/GetCategories")
    suspend fun getCategories(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<CategoriesResponse>

    /**
     * Takes no paging arguments, so the whole set arrives in one CategoriesResponse.
     */
    @GET("expense_categories/GetNonPagedCategories")
    suspend fun getNonPagedCategories(): Response<CategoriesResponse>

    /**
     * Search has no pageSize default, so callers always pass both paging values.
     */
    @GET("expense_categories/SearchCategories")
    suspend fun searchCategories(
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<CategoriesResponse>

    @GET("expense_categories/GetCategory/{categoryID}")
    suspend fun getCategory(
        @Path("categoryID") categoryID: Int
    ): Response<CategoriesModel>

    @POST("expense_categories/SaveCategory")
    suspend fun saveCategory(
        @Body category: CategoriesModel
    ): Response<GenericResponse>

    @POST("expense_categories/AddCategory")
    suspend fun addCategory(
        @Body category: CategoriesModel
    ): Response<GenericResponse>

    @DELETE("expense_categories/DeleteCategory/{categoryID}")
    suspend fun deleteCategory(
        @Path("categoryID") categoryID: Int
    ): Response<GenericResponse>
}
