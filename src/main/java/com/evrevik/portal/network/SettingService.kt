/*
 * Declares Retrofit calls for settings: lookup lists of states and time zones, one GET that
 * returns the whole SettingsModel, and separate POSTs that each save part of the settings through
 * their own model. Each save returns a GenericResponse inside Retrofit's Response, so the HTTP
 * status and the body both need checking.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.EmailModel
import com.evrevik.portal.models.SettingsAddressModel
import com.evrevik.portal.models.SettingsFilterModel
import com.evrevik.portal.models.SettingsMerchantModel
import com.evrevik.portal.models.SettingsModel
import com.evrevik.portal.models.SettingsSiteVersionModel
import com.evrevik.portal.models.SettingsTaxModel
import com.evrevik.portal.models.response.GenericResponse
import com.evrevik.portal.models.response.StatesResponse
import com.evrevik.portal.models.response.TimeZonesResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface SettingService {


    @GET("settings/GetStates")
    suspend fun getStates(): Response<StatesResponse>

    @GET("settings/GetTimeZones")
    suspend fun getTimeZones(): Response<TimeZonesResponse>

    @GET("settings/GetSettings")
    suspend fun getSettings(): Response<SettingsModel>

    @POST("settings/SaveAddress")
    suspend fun saveAddress(@Body settings: SettingsAddressModel): Response<GenericResponse>

    @POST("settings/SaveTax")
    suspend fun saveTax(@Body settings: SettingsTaxModel): Response<GenericResponse>

    @POST("settings/SaveMerchant")
    suspend fun saveMerchant(@Body settings: SettingsMerchantModel): Response<GenericResponse>

    @POST("settings/SaveFilter")
    suspend fun saveFilter(@Body settings: SettingsFilterModel): Response<GenericResponse>

    @POST("settings/SaveVersion")
    suspend fun saveVersion(@Body settings: SettingsSiteVersionModel): Response<GenericResponse>

    /**
     * Email settings are read and saved through the same EmailModel, so a fetched object can be
     * edited and posted back whole. The other saves use models that differ from the SettingsModel
     * they are read through.
     */
    @GET("settings/GetEmailSettings")
    suspend fun getEmailSettings(): Response<EmailModel>

    @POST("settings/SaveEmail")
    suspend fun saveEmail(@Body emailSettings: EmailModel): Response<GenericResponse>
}
