/*
 * Retrofit calls for a client's file browser: upload, list, download, rename, create and delete of
 * files and folders, plus updating their security setting. Folders are addressed by a client ID
 * and a subdirectory string. Listing and downloading put the subdirectory into the URL path,
 * upload sends it as a multipart field, and the remaining calls take query values or request
 * models.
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

interface ClientAttachmentService {
    /**
     * The file part carries its own form-data name and file name, while the three text parts are
     * named by their annotations; all four travel in one multipart request.
     */
    @Multipart
    @POST("client/UploadAttachments")
    suspend fun uploadAttachments(
        @Part file: MultipartBody.Part,
        @Part("clientID") clientID: RequestBody,
        @Part("security") security: RequestBody,
        @Part("subdirectory") subdirectory: RequestBody
    ): Response<UploadAttachmentResponse>

    @POST("client/DeleteSelectedAttachments")
    suspend fun deleteSelectedAttachments(
        @Body request: DeleteSelectedAttachmentsRequest
    ): Response<GenericResponse>

    /**
     * POST with only query parameters, so Retrofit sends an empty body. Leaving subdirectory out
     * sends it as an empty value rather than dropping the parameter.
     */
    @POST("client/DeleteFolder")
    suspend fun deleteFolder(
        @Query("clientID") clientID: String,
        @Query("folderName") folderName: String,
        @Query("subdirectory") subdirectory: String = ""
    ): Response<GenericResponse>

    @POST("client/RenameFolder")
    suspend fun renameFolder(
        @Body request: RenameFolderRequest
    ): Response<GenericResponse>

    @POST("client/RenameFile")
    suspend fun renameFile(
        @Body request: RenameFileRequest
    ): Response<GenericResponse>

    @POST("client/CreateFolder")
    suspend fun createFolder(
        @Body request: CreateFolderRequest
    ): Response<CreateFolderResponse>

    /**
     * Same query-only POST shape as deleteFolder, with the attachment ID sent alongside the file
     * name.
     */
    @POST("client/DeleteFile")
    suspend fun deleteFile(
        @Query("attachmentID") attachmentID: Int,
        @Query("clientID") clientID: String,
        @Query("fileName") fileName: String,
        @Query("subdirectory") subdirectory: String = ""
    ): Response<GenericResponse>

    @POST("client/UpdateSecurity")
    suspend fun updateSecurity(
        @Body request: UpdateSecurityRequest
    ): Response<GenericResponse>

    /**
     * Lists the top level of a client's attachments; getAttachmentsWithPath covers nested folders.
     */
    @GET("client/GetAttachments/{clientID}")
    suspend fun getAttachments(
        @Path("clientID") clientID: String
    ): Response<FileBrowserViewModel>

    /**
     * encoded = true inserts subdirectory as-is, so slashes stay path separators: clientID 7 and
     * subdirectory a/b request client/GetAttachments/7/a/b. The caller must escape any other
     * reserved characters, while clientID is percent-encoded by Retrofit.
     */
    @GET("client/GetAttachments/{clientID}/{subdirectory}")
    suspend fun getAttachmentsWithPath(
        @Path("clientID") clientID: String,
        @Path("subdirectory", encoded = true) subdirectory: String
    ): Response<FileBrowserViewModel>

    @Streaming
    @GET("client/DownloadFile/{clientID}/{subdirectory}")
    suspend fun downloadAttachment(
        @Path("clientID") clientID: String,
        @Path("subdirectory", encoded = true) subdirectory: String,
        @Query("fileName") fileName: String
    ): Response<ResponseBody>
}
