/*
 * Adds the home destination, building its HomeViewModel directly rather than through a helper. A
 * factory is given four Retrofit services and a UserPreferences bound to the current context. The
 * view model and the NavHostController then go to HomeView inside MainLayout.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.network.HomeService
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.UserService
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.ui.home.HomeView
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.viewmodels.HomeViewModel
import com.evrevik.portal.viewmodels.factories.HomeViewModelFactory

fun NavGraphBuilder.homeRoutes(navController: NavHostController) {
    // remember keeps UserPreferences across recompositions, but the factory and its createService
    // calls run again on each one. viewModel() returns the instance already stored for this back
    // stack entry, so the factory only builds the view model the first time.
    composable(RouteBuilder.home()) {
        // Get context for UserPreferences
        val context = LocalContext.current
        
        // Create UserPreferences instance
        val userPreferences = remember { UserPreferences(context) }
        
        // Create factory with required dependencies
        val factory = HomeViewModelFactory(
            homeService = RetrofitClient.createService(HomeService::class.java),
            quoteService = RetrofitClient.createService(QuoteService::class.java),
            workOrderService = RetrofitClient.createService(WorkOrderService::class.java),
            userService = RetrofitClient.createService(UserService::class.java),
            userPreferences = userPreferences
        )
        
        // Get ViewModel with proper factory
        val homeViewModel = viewModel<HomeViewModel>(
            factory = factory
        )
        
        // HomeView receives navController as well, so it can navigate away from the home screen.
        MainLayout(navController = navController) {
            HomeView(navController, homeViewModel)
        }
    }
}
