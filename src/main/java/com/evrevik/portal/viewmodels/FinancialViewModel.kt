/*
 * Loads financial figures for a chosen year and month from FinancialService and holds them as
 * Compose state for the UI. loadFinancialData runs in viewModelScope and turns the inherited
 * loading flag on around the request. It records the requested period, then replaces
 * financialModel with the response, or with an empty FinancialModel, and sets the no-results flag
 * to match.
 */
package com.evrevik.portal.viewmodels

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.FinancialModel
import com.evrevik.portal.network.FinancialService
import kotlinx.coroutines.launch

class FinancialViewModel(
    private val financialService: FinancialService,
    userPreferences: UserPreferences
) : BaseViewModel(userPreferences) {
    val financialModel: MutableState<FinancialModel> = mutableStateOf(FinancialModel())
    var selectedYear: MutableIntState = mutableIntStateOf(0)
    var selectedMonth: MutableIntState = mutableIntStateOf(0)
    val logTitle = "FinancialViewModel"

    fun loadFinancialData(year: Int, month: Int) {
        // Drops the request, without changing the selected period, while an earlier load is still
        // running.
        if (loading.value) return
        viewModelScope.launch {
            setLoading(true)
            try {
                // The period is stored before the call, so it shows the requested period even when
                // the call fails.
                selectedMonth.intValue = month
                selectedYear.intValue = year

                // Get the financial info for the selected period from the service
                val lcaEarningsResponse = safeApiCall { financialService.getFinancial(year, month) }
                if (lcaEarningsResponse != null) {
                    financialModel.value = lcaEarningsResponse
                    setNoResults(false)
                } else {
                    // A null response clears the figures from the previous period instead of
                    // keeping them on screen.
                    financialModel.value = FinancialModel()
                    setNoResults(true)
                }
            } catch (ex: Exception) {
                Log.e(logTitle, "Error loading financial data: ${ex.message}", ex)
                // Here financialModel keeps its previous value, unlike in the null branch.
                setNoResults(true)
            } finally {
                // Clearing loading on every path keeps the guard above from blocking later calls.
                setLoading(false)
            }
        }
    }
}
