/*
 * Retrofit suspend endpoints for categories: paged listing and search, an unpaged full list, and
 * fetch, add, save and delete of one category by integer ID. Every call returns the raw Response,
 * so a non-2xx status arrives as a value with a null body rather than as an exception, and callers
 * must check the status before reading the body.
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

interface CategoryService {
    /**
     * When pageSize is omitted, Kotlin fills in 10 before Retrofit builds the request, so the
     * query always carries it, e.g. page=2&pageSize=10.
     */
    @GET("categories/GetCategories")
    suspend fun getCategories(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<CategoriesResponse>

    @GET("categories/GetNonPagedCategories")
    suspend fun getNonPagedCategories(): Response<CategoriesResponse>

    /**
     * Unlike getCategories, search has no default page size, so callers must pass it.
     */
    @GET("categories/SearchCategories")
    suspend fun searchCategories(
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<CategoriesResponse>

    @GET("categories/GetCategory/{categoryID}")
    suspend fun getCategory(
        @Path("categoryID") categoryID: Int
    ): Response<CategoriesModel>

    @POST("categories/AddCategory")
    suspend fun addCategory(@Body category: CategoriesModel): Response<GenericResponse>

    @POST("categories/SaveCategory")
    suspend fun saveCategory(@Body category: CategoriesModel): Response<GenericResponse>

    @DELETE("categories/DeleteCategory/{categoryID}")
    suspend fun deleteCategory(
        @Path("categoryID") categoryID: Int
    ): Response<GenericResponse>
}
