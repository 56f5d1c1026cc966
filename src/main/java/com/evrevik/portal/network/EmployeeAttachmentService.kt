/*
 * Declares a Retrofit interface for browsing and managing the files and folders kept for one
 * employee. Listing, downloading and deleting name an item by employee ID plus a subdirectory, so
 * a caller moving through folders carries the subdirectory string from a listing into the
 * follow-up calls. Each method suspends and returns a Response, so an HTTP error status comes back
 * as an unsuccessful Response to check rather than as an exception.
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

interface EmployeeAttachmentService {

    @GET("employees/GetAttachments/{employeeID}")
    suspend fun getAttachments(
        @Path("employeeID") employeeID: String
    ): Response<FileBrowserViewModel>

    /**
     * encoded = true inserts subdirectory into the URL unescaped, so "a/b" becomes two path
     * segments instead of "a%2Fb". Callers must escape any reserved characters in folder names
     * themselves.
     */
    @GET("employees/GetAttachments/{employeeID}/{subdirectory}")
    suspend fun getAttachmentsWithPath(
        @Path("employeeID") employeeID: String,
        @Path("subdirectory", encoded = true) subdirectory: String
    ): Response<FileBrowserViewModel>

    /**
     * The file part carries its own Content-Disposition and so has no name here. The other fields
     * are named text parts, and here subdirectory is a form field rather than a path segment.
     */
    @Multipart
    @POST("employees/UploadAttachments")
    suspend fun uploadAttachments(
        @Part file: MultipartBody.Part,
        @Part("employeeID") employeeID: RequestBody,
        @Part("security") security: RequestBody,
        @Part("subdirectory") subdirectory: RequestBody
    ): Response<UploadAttachmentResponse>

    @Streaming
    @GET("employees/DownloadFile/{employeeID}/{subdirectory}")
    suspend fun downloadAttachment(
        @Path("employeeID") employeeID: String,
        @Path("subdirectory", encoded = true) subdirectory: String,
        @Query("fileName") fileName: String
    ): Response<ResponseBody>

    /**
     * Here subdirectory is an encoded query parameter, so slashes in it need no special handling.
     */
    @POST("employees/DeleteFile")
    suspend fun deleteFile(
        @Query("attachmentID") attachmentID: Int,
        @Query("employeeID") employeeID: String,
        @Query("fileName") fileName: String,
        @Query("subdirectory") subdirectory: String = ""
    ): Response<GenericResponse>

    @POST("employees/DeleteSelectedAttachments")
    suspend fun deleteSelectedAttachments(
        @Body request: DeleteSelectedAttachmentsRequest
    ): Response<GenericResponse>

    @POST("employees/DeleteFolder")
    suspend fun deleteFolder(
        @Query("employeeID") employeeID: String,
        @Query("folderName") folderName: String,
        @Query("subdirectory") subdirectory: String = ""
    ): Response<GenericResponse>

    @POST("employees/RenameFile")
    suspend fun renameFile(
        @Body request: RenameFileRequest
    ): Response<GenericResponse>

    @POST("employees/RenameFolder")
    suspend fun renameFolder(
        @Body request: RenameFolderRequest
    ): Response<GenericResponse>

    @POST("employees/UpdateSecurity")
    suspend fun updateSecurity(
        @Body request: UpdateSecurityRequest
    ): Response<GenericResponse>

    @POST("employees/CreateFolder")
    suspend fun createFolder(
        @Body request: CreateFolderRequest
    ): Response<CreateFolderResponse>
}
