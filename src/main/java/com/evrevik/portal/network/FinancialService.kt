/*
 * Fetches financial figures for an optional year and month; Retrofit drops null query values, so
 * omitting both sends no filter.
 */
package com.evrevik.portal.network

import com.evrevik.portal.models.FinancialModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface FinancialService {

    @GET("financial/GetFinancial")
    suspend fun getFinancial(
        @Query("year") year: Int? = null,
        @Query("month") month: Int? = null
    ): Response<FinancialModel>
}
