/*
 * Declares a Retrofit interface for items with the same shape as the expense category service. It
 * offers paged list and search, an unpaged full list, and read, save, add and delete by integer
 * item ID.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.ItemsModel
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.ItemsResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ItemService {

    @GET("items/GetItems")
    suspend fun getItems(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<ItemsResponse>

    /**
     * Takes no paging arguments and returns all items in one ItemsResponse.
     */
    @GET("items/GetNonPagedItems")
    suspend fun getNonPagedItems(): Response<ItemsResponse>

    @GET("items/SearchItems")
    suspend fun searchItems(
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<ItemsResponse>

    @GET("items/GetItem/{itemID}")
    suspend fun getItem(
        @Path("itemID") itemID: Int
    ): Response<ItemsModel>

    /**
     * Save and add both POST an ItemsModel; only the endpoint tells an update from a new item.
     */
    @POST("items/SaveItem")
    suspend fun saveItem(
        @Body item: ItemsModel
    ): Response<GenericResponse>

    @POST("items/AddItem")
    suspend fun addItem(
        @Body item: ItemsModel
    ): Response<GenericResponse>

    @DELETE("items/DeleteItem/{itemID}")
    suspend fun deleteItem(
        @Path("itemID") itemID: Int
    ): Response<GenericResponse>
}
