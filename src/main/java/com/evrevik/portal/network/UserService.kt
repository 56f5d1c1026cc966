/*
 * Declares the Retrofit contract for user accounts, covering passwords, profile edits, locking,
 * search and paging, the avatar, preferences, the push token and access level. Retrofit generates
 * the implementation. Each suspend method becomes one HTTP call whose path is resolved against the
 * base URL set where the Retrofit instance is built. Methods returning Response<T> give back the
 * status and body without throwing on error codes. getTheme, emailExists, getAccessLevel,
 * getAvatar and getParentID return the converted body directly, so a non-2xx reply reaches the
 * caller as an exception instead.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.ChangeEmailModel
import com.evrevik.portal.models.FcmTokenModel
import com.evrevik.portal.models.LookupUserModel
import com.evrevik.portal.models.NewUserModel
import com.evrevik.portal.models.PasswordModel
import com.evrevik.portal.models.ProfilePreferencesModel
import com.evrevik.portal.models.RegisterUserModel
import com.evrevik.portal.models.ResetPasswordModel
import com.evrevik.portal.models.UserModel
import com.evrevik.portal.models.request.AccessLevelRequest
import com.evrevik.portal.models.request.EditUserRequest
import com.evrevik.portal.models.request.ResetPasswordRequest
import com.evrevik.portal.models.request.UserRequest
import com.evrevik.portal.models.response.ApiErrorResponse
import com.evrevik.portal.models.response.AvatarResponse
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.UploadPhotoResponse
import com.evrevik.portal.models.response.UserPreferencesResponse
import com.evrevik.portal.models.response.UsersResponse

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface UserService {

    /**
     * Unlike most writes here, the reply is parsed as ApiErrorResponse rather than
     * GenericResponse, as it also is for the other resetPassword and for changeEmail.
     */
    @POST("users/ChangePassword")
    suspend fun changePassword(@Body password: PasswordModel): Response<ApiErrorResponse>

    @POST("users/ResetPassword")
    suspend fun resetPassword(@Body password: ResetPasswordModel): Response<ApiErrorResponse>

    @POST("users/ForgotPassword")
    suspend fun forgotPassword(@Body model: LookupUserModel): Response<GenericResponse>

    @GET("users/GetUser/{id}")
    suspend fun getUser(@Path("id") userId: Int): Response<UserModel>

    @POST("users/SaveUser")
    suspend fun saveUser(@Body request: EditUserRequest): Response<GenericResponse>

    @POST("users/AddUser")
    suspend fun addUser(@Body user: NewUserModel): Response<GenericResponse>

    /**
     * Shares its name with the ResetPasswordModel overload above. Kotlin picks between them by
     * argument type, and they reach different endpoints (users/Reset versus users/ResetPassword)
     * with different response types.
     */
    @POST("users/Reset")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): Response<GenericResponse>

    @POST("users/Lock")
    suspend fun lockUser(@Body request: UserRequest): Response<GenericResponse>

    @POST("users/Unlock")
    suspend fun unlockUser(@Body request: UserRequest): Response<GenericResponse>

    @DELETE("users/DeleteUser/{id}")
    suspend fun deleteUser(@Path("id") id: Int): Response<GenericResponse>

    /**
     * All four query values are required here, with no default page size, unlike getUsers.
     */
    @GET("users/SearchUsers")
    suspend fun searchUsers(
        @Query("searchField") field: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<UsersResponse>

    /**
     * An error status throws rather than returning, because the result is the bare converted body.
     */
    @GET("users/GetTheme")
    suspend fun getTheme(): String

    @POST("users/ChangeEmail")
    suspend fun changeEmail(@Body email: ChangeEmailModel): Response<ApiErrorResponse>

    /**
     * Retrofit URL-encodes the address as a query value, so characters such as @ or + arrive
     * intact.
     */
    @GET("users/EmailExists")
    suspend fun emailExists(@Query(value = "email") email: String): Boolean

    @GET("users/GetAccessLevel")
    suspend fun getAccessLevel(): String

    @POST("users/RegisterUser")
    suspend fun registerUser(@Body user: RegisterUserModel): Response<GenericResponse>

    @DELETE("users/DeleteAvatar")
    suspend fun deleteAvatar(): Response<GenericResponse>

    @Multipart
    @POST("users/SaveAvatar")
    suspend fun saveAvatar(
        @Part file: MultipartBody.Part
    ): Response<UploadPhotoResponse>

    @GET("users/GetAvatar")
    suspend fun getAvatar(): AvatarResponse

    @GET("users/GetParentID")
    suspend fun getParentID(): String

    @POST("users/SavePreferences")
    suspend fun savePreferences(@Body preferences: ProfilePreferencesModel): Response<GenericResponse>

    @GET("users/GetUserPreferences")
    suspend fun getUserPreferences(): Response<UserPreferencesResponse>

    /**
     * Only pageSize has a default, so getUsers(2) requests page 2 with pageSize 10.
     */
    @GET("users/GetUsers")
    suspend fun getUsers(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<UsersResponse>

    @POST("users/SaveFcmToken")
    suspend fun saveFcmToken(@Body request: FcmTokenModel): Response<GenericResponse>

    @POST("users/SaveAccessLevel")
    suspend fun saveAccessLevel(@Body request: AccessLevelRequest): Response<GenericResponse>
}
