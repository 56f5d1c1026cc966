/*
 * Builds the HomeViewModel a screen asks for and passes along the five dependencies this factory
 * holds: the home, quote, work order and user services, and UserPreferences. Asking for any other
 * class makes create throw IllegalArgumentException naming that class.
 */
package com.evrevik.portal.viewmodels.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.network.HomeService
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.UserService
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.viewmodels.HomeViewModel

/**
 * Lets viewModel(factory = ...) build a HomeViewModel from the services the screen hands it.
 */
class HomeViewModelFactory(
    private val homeService: HomeService,
    private val quoteService: QuoteService,
    private val workOrderService: WorkOrderService,
    private val userService: UserService,
    private val userPreferences: UserPreferences
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also true when a supertype such as ViewModel is requested, so the unchecked cast below
        // holds: T is HomeViewModel or one of its supertypes.
        if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            return HomeViewModel(homeService, quoteService, workOrderService, userService, userPreferences) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
