/*
 * Declares the Retrofit endpoints for quote photos: multipart upload, paged and unpaged listing,
 * single fetch, edit, delete, reordering, handling of new photos and a prepared-download flow.
 * Every method is a suspend call that returns Retrofit's Response wrapper. HTTP error codes
 * therefore arrive as a non-successful Response for the caller to check, while connection failures
 * are thrown as exceptions. Paths have no leading slash, so they resolve beneath the base URL of
 * the Retrofit instance that builds this interface.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.PhotoOrderUpdate
import com.evrevik.portal.models.SavePhotoModel
import com.evrevik.portal.models.request.DeletePhotosRequest
import com.evrevik.portal.models.request.DeleteTempFileRequest
import com.evrevik.portal.models.request.FilePathRequest
import com.evrevik.portal.models.request.ParentIDRequest
import com.evrevik.portal.models.request.SavePhotosRequest
import com.evrevik.portal.models.response.DeletePhotosResponse
import com.evrevik.portal.models.response.DownloadResponse
import com.evrevik.portal.models.response.DownloadUrlResponse
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.GetPhotoResponse
import com.evrevik.portal.models.response.PhotosResponse
import com.evrevik.portal.models.response.UploadPhotoResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface QuotePhotoService {

    /**
     * The annotation gives the file part no name, so the MultipartBody.Part passed in must carry
     * its own form-data name and filename. quoteID travels as a separate text part alongside it.
     */
    @Multipart
    @POST("quotes/UploadPhotos")
    suspend fun uploadPhotos(
        @Part file: MultipartBody.Part,
        @Part("quoteID") quoteID: RequestBody
    ): Response<UploadPhotoResponse>

    /**
     * Callers that omit pageSize get 10 per page through Kotlin's default argument. page is sent
     * exactly as given, with no bound checked here.
     */
    @GET("quotes/GetPhotos/{quoteID}")
    suspend fun getPhotos(
        @Path("quoteID") quoteID: Int,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<PhotosResponse>

    @GET("quotes/GetNonPagedPhotos/{quoteID}")
    suspend fun getNonPagedPhotos(
        @Path("quoteID") quoteID: Int
    ): Response<PhotosResponse>

    @GET("quotes/GetPhoto/{photoID}")
    suspend fun getPhoto(
        @Path("photoID") photoID: Int
    ): Response<GetPhotoResponse>

    @POST("quotes/EditPhoto")
    suspend fun savePhoto(
        @Body photo: SavePhotoModel
    ): Response<GenericResponse>

    /**
     * Unlike the other routes in this interface, this one sits under photos/ rather than quotes/.
     */
    @POST("photos/DeleteSelectedPhotos")
    suspend fun deleteSelectedPhotos(
        @Body request: DeletePhotosRequest
    ): Response<DeletePhotosResponse>

    /**
     * The list is serialized as one JSON array body. With Unit as the result type, any response
     * body is discarded and only the status code matters.
     */
    @POST("quotes/UpdatePhotoSequenceNumber")
    suspend fun updatePhotoOrder(
        @Body updates: List<PhotoOrderUpdate>
    ): Response<Unit>

    @GET("quotes/GetNewPhotos/{quoteID}")
    suspend fun getNewPhotos(
        @Path("quoteID") quoteID: Int
    ): Response<PhotosResponse>

    @POST("quotes/DeleteTempPhotoZip")
    suspend fun deleteTempPhotoZip(
        @Body request: DeleteTempFileRequest
    ): Response<Unit>

    @POST("quotes/DownloadPreparedFile")
    @Headers("Content-Type: application/json")
    suspend fun downloadPreparedPhoto(
        @Body request: FilePathRequest
    ): Response<DownloadUrlResponse>

    @POST("quotes/StartPhotoDownload")
    suspend fun startPhotoDownload(
        @Body request: ParentIDRequest
    ): Response<DownloadResponse>

    @POST("quotes/SaveNewPhotos/{quoteID}")
    suspend fun saveNewPhotos(
        @Path("quoteID") quoteID: Int,
        @Body request: SavePhotosRequest
    ): Response<GenericResponse>

    @POST("quotes/MarkPhotosAsNotNew/{quoteID}")
    suspend fun markPhotosAsNotNew(
        @Path("quoteID") quoteID: Int
    ): Response<GenericResponse>
}
