/*
 * Maps a work order's attachment file browser onto Retrofit calls: listing a folder, uploading,
 * streaming a file down, renaming, creating and deleting files and folders, updating security and
 * deleting in bulk. A folder location is carried as a subdirectory string alongside woID. It is
 * sent as an encoded path segment on reads, as a form part on upload and as a query value on
 * deletes, so the same relative path has to be supplied in whichever form each call takes.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.FileBrowserViewModel
import com.evrevik.portal.models.request.CreateFolderRequest
import com.evrevik.portal.models.request.DeleteSelectedAttachmentsRequest
import com.evrevik.portal.models.request.RenameFileRequest
import com.evrevik.portal.models.request.RenameFolderRequest
import com.evrevik.portal.models.request.UpdateSecurityRequest
import com.evrevik.portal.models.response.CreateFolderResponse
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.UploadAttachmentResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface WorkOrderAttachmentService {

    /**
     * Lists the top level of the work order's attachments; nested folders go through
     * getAttachmentsWithPath.
     */
    @GET("workorders/GetAttachments/{woID}")
    suspend fun getAttachments(
        @Path("woID") woID: String
    ): Response<FileBrowserViewModel>

    /**
     * encoded = true makes Retrofit insert subdirectory as given, so slashes stay as separators:
     * woID 12 with "a/b" yields workorders/GetAttachments/12/a/b. Callers must percent-encode any
     * other reserved characters themselves.
     */
    @GET("workorders/GetAttachments/{woID}/{subdirectory}")
    suspend fun getAttachmentsWithPath(
        @Path("woID") woID: String,
        @Path("subdirectory", encoded = true) subdirectory: String
    ): Response<FileBrowserViewModel>

    @Multipart
    @POST("workorders/UploadAttachments")
    suspend fun uploadAttachments(
        @Part file: MultipartBody.Part,
        @Part("woID") woID: RequestBody,
        @Part("security") security: RequestBody,
        @Part("subdirectory") subdirectory: RequestBody
    ): Response<UploadAttachmentResponse>

    @Streaming
    @GET("workorders/DownloadFile/{woID}/{subdirectory}")
    suspend fun downloadAttachment(
        @Path("woID") woID: String,
        @Path("subdirectory", encoded = true) subdirectory: String,
        @Query("fileName") fileName: String
    ): Response<ResponseBody>

    /**
     * A POST that carries everything in query parameters and has no body. subdirectory may be
     * omitted, in which case it is sent empty.
     */
    @POST("workorders/DeleteFile")
    suspend fun deleteFile(
        @Query("attachmentID") attachmentID: Int,
        @Query("woID") woID: String,
        @Query("fileName") fileName: String,
        @Query("subdirectory") subdirectory: String = ""
    ): Response<GenericResponse>

    @POST("workorders/RenameFile")
    suspend fun renameFile(
        @Body request: RenameFileRequest
    ): Response<GenericResponse>

    @POST("workorders/CreateFolder")
    suspend fun createFolder(
        @Body request: CreateFolderRequest
    ): Response<CreateFolderResponse>

    @POST("workorders/RenameFolder")
    suspend fun renameFolder(
        @Body request: RenameFolderRequest
    ): Response<GenericResponse>

    /**
     * Follows the same query-only POST pattern as deleteFile, with subdirectory optional.
     */
    @POST("workorders/DeleteFolder")
    suspend fun deleteFolder(
        @Query("woID") woID: String,
        @Query("folderName") folderName: String,
        @Query("subdirectory") subdirectory: String = ""
    ): Response<GenericResponse>

    @POST("workorders/UpdateSecurity")
    suspend fun updateSecurity(
        @Body request: UpdateSecurityRequest
    ): Response<GenericResponse>

    @POST("workorders/DeleteSelectedAttachments")
    suspend fun deleteSelectedAttachments(
        @Body request: DeleteSelectedAttachmentsRequest
    ): Response<GenericResponse>
}
