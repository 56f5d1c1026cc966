/*
 * Collects the Retrofit calls for work order photos: uploading, fetching one, a page or all at
 * once, editing, reordering, deleting and handling photos flagged as new. A separate group deals
 * with a prepared download. startPhotoDownload returns a DownloadResponse, downloadPreparedPhoto
 * exchanges a FilePathRequest for a DownloadUrlResponse rather than file bytes, and
 * deleteTempPhotoZip removes a temporary file named in its request.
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

import kotlin.Unit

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

interface WorkOrderPhotoService {

    @GET("workorders/GetPhoto/{photoID}")
    suspend fun getPhoto(
        @Path("photoID") photoID: Int
    ): Response<GetPhotoResponse>

    /**
     * woID goes in the path, and the photo details go in the JSON body.
     */
    @POST("workorders/SaveNewPhotos/{woID}")
    suspend fun saveNewPhotos(
        @Path("woID") woID: Int,
        @Body request: SavePhotosRequest
    ): Response<GenericResponse>

    @GET("workorders/GetNewPhotos/{woID}")
    suspend fun getNewPhotos(
        @Path("woID") woID: Int
    ): Response<PhotosResponse>

    /**
     * Sends only the work order ID, with no list of photos.
     */
    @POST("workorders/MarkPhotosAsNotNew/{woID}")
    suspend fun markPhotosAsNotNew(
        @Path("woID") woID: Int
    ): Response<GenericResponse>

    /**
     * Lives under the photos/ prefix rather than workorders/, and parses the reply as
     * DeletePhotosResponse.
     */
    @POST("photos/DeleteSelectedPhotos")
    suspend fun deleteSelectedPhotos(
        @Body request: DeletePhotosRequest
    ): Response<DeletePhotosResponse>

    /**
     * Uploads one file per call, with woID sent as a text part beside it.
     */
    @Multipart
    @POST("workorders/UploadPhotos")
    suspend fun uploadPhotos(
        @Part file: MultipartBody.Part,
        @Part("woID") woID: RequestBody
    ): Response<UploadPhotoResponse>

    @POST("workorders/EditPhoto")
    suspend fun savePhoto(
        @Body photo: SavePhotoModel
    ): Response<GenericResponse>

    /**
     * Sends every reordered photo in one request; Response<Unit> discards the reply body.
     */
    @POST("workorders/UpdatePhotoSequenceNumber")
    suspend fun updatePhotoOrder(@Body updates: List<PhotoOrderUpdate>): Response<Unit>

    /**
     * Returns every photo of the work order in one reply, with no paging parameters.
     */
    @GET("workorders/GetNonPagedPhotos/{woID}")
    suspend fun getNonPagedPhotos(
        @Path("woID") woID: Int
    ): Response<PhotosResponse>

    /**
     * Pages the same photos, with pageSize defaulting to 10.
     */
    @GET("workorders/GetPhotos/{woID}")
    suspend fun getPhotos(
        @Path("woID") woID: Int,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<PhotosResponse>

    @POST("workorders/StartPhotoDownload")
    suspend fun startPhotoDownload(
        @Body request: ParentIDRequest
    ): Response<DownloadResponse>

    /**
     * The Content-Type header is declared explicitly alongside the JSON body.
     */
    @Headers("Content-Type: application/json")
    @POST("workorders/DownloadPreparedFile")
    suspend fun downloadPreparedPhoto(
        @Body request: FilePathRequest
    ): Response<DownloadUrlResponse>

    /**
     * Response<Unit> discards any body, so the status code is the only result.
     */
    @POST("workorders/DeleteTempPhotoZip")
    suspend fun deleteTempPhotoZip(
        @Body request: DeleteTempFileRequest
    ): Response<Unit>
}
