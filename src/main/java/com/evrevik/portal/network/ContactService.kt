/*
 * Retrofit calls for contacts and their emails and phones. Contacts are listed and searched under
 * a client ID string, while a single contact, email or phone is fetched or deleted by its own
 * integer ID. Saves go out as PUT and additions as POST, each returning a GenericResponse. Phones
 * reuse PhonesModel from the client phone calls, so a change to that model affects both services.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.ContactEmailsModel
import com.evrevik.portal.models.ContactsModel
import com.evrevik.portal.models.PhonesModel
import com.evrevik.portal.models.response.ContactsResponse
import com.evrevik.portal.models.response.GenericResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ContactService {
    /**
     * pageSize defaults to 10 and is always sent.
     */
    @GET("contacts/GetContacts/{clientID}")
    suspend fun getContacts(
        @Path("clientID") clientID: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Response<ContactsResponse>

    /**
     * Search takes only searchValue, with no searchField as in the client search calls, and has no
     * default page size.
     */
    @GET("contacts/SearchContacts/{clientID}")
    suspend fun searchContacts(
        @Path("clientID") clientID: String,
        @Query("searchValue") value: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Response<ContactsResponse>

    @GET("contacts/GetContact/{contactID}")
    suspend fun getContact(
        @Path("contactID") contactID: Int
    ): Response<ContactsModel>

    @PUT("contacts/SaveContact")
    suspend fun saveContact(@Body contact: ContactsModel): Response<GenericResponse>

    /**
     * Emails and phones are saved, added and deleted through their own calls, each delete keyed by
     * the email's or phone's ID in the path.
     */
    @PUT("contacts/SaveEmail")
    suspend fun saveEmail(@Body contact: ContactEmailsModel): Response<GenericResponse>

    @PUT("contacts/SavePhone")
    suspend fun savePhone(@Body contact: PhonesModel): Response<GenericResponse>

    @POST("contacts/AddEmail")
    suspend fun addEmail(@Body item: ContactEmailsModel): Response<GenericResponse>

    @POST("contacts/AddPhone")
    suspend fun addPhone(@Body item: PhonesModel): Response<GenericResponse>

    /**
     * The three deletes use HTTP DELETE with the ID in the path and no body.
     */
    @DELETE("contacts/DeleteContact/{contactID}")
    suspend fun deleteContact(
        @Path("contactID") contactID: Int
    ): Response<GenericResponse>

    @DELETE("contacts/DeleteEmail/{emailID}")
    suspend fun deleteEmail(
        @Path("emailID") emailID: Int
    ): Response<GenericResponse>

    @DELETE("contacts/DeletePhone/{phoneID}")
    suspend fun deletePhone(
        @Path("phoneID") phoneID: Int
    ): Response<GenericResponse>
}
