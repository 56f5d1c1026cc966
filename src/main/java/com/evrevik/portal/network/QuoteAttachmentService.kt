/*
 * Declares the Retrofit endpoints for a per-quote file browser: listing a folder, uploading,
 * downloading, creating, renaming and deleting files and folders, and updating security. The quote
 * id is sent as a string in every call. Depending on the call, the subdirectory travels as raw
 * path segments, as multipart text or as a query parameter. The single deletes use query
 * parameters, while the other changes send request objects as bodies.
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

interface QuoteAttachmentService {

    // File Browser API endpoints
    @GET("quotes/GetAttachments/{quoteID}")
    suspend fun getAttachments(
        @Path("quoteID") quoteID: String
    ): Response<FileBrowserViewModel>

    /**
     * encoded = true makes Retrofit insert the subdirectory as-is, so a value such as
     * "docs/drawings" keeps its slash and becomes two path segments. Callers must encode any other
     * reserved characters themselves.
     */
    @GET("quotes/GetAttachments/{quoteID}/{subdirectory}")
    suspend fun getAttachmentsWithPath(
        @Path("quoteID") quoteID: String,
        @Path("subdirectory", encoded = true) subdirectory: String
    ): Response<FileBrowserViewModel>

    /**
     * Sent as multipart form data. The file part carries its own field name and file name, and the
     * three RequestBody parts are named quoteID, security and subdirectory.
     */
    @Multipart
    @POST("quotes/UploadAttachments")
    suspend fun uploadAttachments(
        @Part file: MultipartBody.Part,
        @Part("quoteID") quoteID: RequestBody,
        @Part("security") security: RequestBody,
        @Part("subdirectory") subdirectory: RequestBody
    ): Response<UploadAttachmentResponse>

    @POST("quotes/DeleteFolder")
    suspend fun deleteFolder(
        @Query("quoteID") quoteID: String,
        @Query("folderName") folderName: String,
        @Query("subdirectory") subdirectory: String = ""
    ): Response<GenericResponse>

    @POST("quotes/DeleteFile")
    suspend fun deleteFile(
        @Query("attachmentID") attachmentID: Int,
        @Query("quoteID") quoteID: String,
        @Query("fileName") fileName: String,
        @Query("subdirectory") subdirectory: String = ""
    ): Response<GenericResponse>

    @POST("quotes/CreateFolder")
    suspend fun createFolder(
        @Body request: CreateFolderRequest
    ): Response<CreateFolderResponse>

    @POST("quotes/DeleteSelectedAttachments")
    suspend fun deleteSelectedAttachments(
        @Body request: DeleteSelectedAttachmentsRequest
    ): Response<GenericResponse>

    @Streaming
    @GET("quotes/DownloadFile/{quoteID}/{subdirectory}")
    suspend fun downloadAttachment(
        @Path("quoteID") quoteID: String,
        @Path("subdirectory", encoded = true) subdirectory: String,
        @Query("fileName") fileName: String
    ): Response<ResponseBody>

    @POST("quotes/RenameFile")
    suspend fun renameFile(
        @Body request: RenameFileRequest
    ): Response<GenericResponse>

    @POST("quotes/RenameFolder")
    suspend fun renameFolder(
        @Body request: RenameFolderRequest
    ): Response<GenericResponse>

    @POST("quotes/UpdateSecurity")
    suspend fun updateSecurity(
        @Body request: UpdateSecurityRequest
    ): Response<GenericResponse>
}
