/*
 * Describes the vendor endpoints for Retrofit: create, edit, delete, photo upload and removal,
 * fetching one vendor, and paged listing or search.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.VendorsModel
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.VendorsResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface VendorService {

    /**
     * Sends every field as a separately named form part rather than as a JSON body, so callers
     * must wrap each string in a RequestBody. Because photo defaults to null and Retrofit leaves a
     * null part out of the request, a vendor can be created without a picture.
     */
    @Multipart
    @POST("vendors/AddVendor")
    suspend fun addVendor(
        @Part("Name") name: RequestBody,
        @Part("Address1") address1: RequestBody,
        @Part("Address2") address2: RequestBody,
        @Part("City") city: RequestBody,
        @Part("State") state: RequestBody,
        @Part("Zip") zip: RequestBody,
        @Part("Phone") phone: RequestBody,
        @Part("Email") email: RequestBody,
        @Part("Website") website: RequestBody,
        @Part("Notes") notes: RequestBody,
        @Part photo: MultipartBody.Part? = null
    ): Response<GenericResponse>

    /**
     * Editing sends the whole VendorsModel as JSON, unlike the multipart form used to create a
     * vendor.
     */
    @POST("vendors/SaveVendor")
    suspend fun saveVendor(@Body vendor: VendorsModel): Response<GenericResponse>

    @DELETE("vendors/DeleteVendor/{vendorID}")
    suspend fun deleteVendor(@Path("vendorID") vendorID: Int): Response<GenericResponse>

    @DELETE("vendors/DeletePhoto/{vendorID}")
    suspend fun deletePhoto(@Path("vendorID") vendorID: Int): Response<GenericResponse>

    /**
     * Here vendorID travels as a text part beside the file, whereas deletePhoto puts it in the
     * path.
     */
    @Multipart
    @POST("vendors/UploadPhoto")
    suspend fun uploadVendorPhoto(
        @Part photo: MultipartBody.Part,
        @Part("vendorID") vendorID: RequestBody
    ): Response<GenericResponse>

    @GET("vendors/GetVendor/{vendorID}")
    suspend fun getVendor(@Path("vendorID") vendorID: Int): Response<VendorsModel>

    /**
     * page is required and pageSize falls back to 10 when omitted.
     */
    @GET("vendors/GetVendors")
    suspend fun getVendors(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<VendorsResponse>

    /**
     * Takes no searchField, unlike searchUsers, and pageSize must be given explicitly.
     */
    @GET("vendors/SearchVendors")
    suspend fun searchVendors(
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<VendorsResponse>
}
