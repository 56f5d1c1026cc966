/*
 * Registers six settings screens on a navigation graph, each under a route string from
 * RouteBuilder. Each screen gets a view model from provideSettingsViewModel and hands it, with the
 * shared navController, to its edit form inside MainLayout. Since it extends NavGraphBuilder, it
 * must be called while the NavHost graph is being built.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideSettingsViewModel
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.ui.settings.EditAddressSettings
import com.evrevik.portal.ui.settings.EditEmailSettings
import com.evrevik.portal.ui.settings.EditFilterSettings
import com.evrevik.portal.ui.settings.EditMerchantSettings
import com.evrevik.portal.ui.settings.EditTaxSettings
import com.evrevik.portal.ui.settings.EditVersionSettings

/**
 * The same navController goes to MainLayout and to each form, so navigation from either works on
 * one back stack.
 */
fun NavGraphBuilder.settingsRoutes(navController: NavHostController) {
    composable(RouteBuilder.settingsEmail()) {
        // It is fetched inside the destination's content lambda, so it is resolved in that
        // destination's composition rather than once for the whole graph.
        val vm = provideSettingsViewModel()
        MainLayout(navController) { EditEmailSettings(navController, vm) }
    }

    composable(RouteBuilder.settingsFilter()) {
        val vm = provideSettingsViewModel()
        MainLayout(navController) { EditFilterSettings(navController, vm) }
    }

    composable(RouteBuilder.settingsAddress()) {
        val vm = provideSettingsViewModel()
        MainLayout(navController) { EditAddressSettings(navController, vm) }
    }

    composable(RouteBuilder.settingsTax()) {
        val vm = provideSettingsViewModel()
        MainLayout(navController) { EditTaxSettings(navController, vm) }
    }

    composable(RouteBuilder.settingsMerchant()) {
        val vm = provideSettingsViewModel()
        MainLayout(navController) { EditMerchantSettings(navController, vm) }
    }

    composable(RouteBuilder.settingsSite()) {
        val vm = provideSettingsViewModel()
        MainLayout(navController) { EditVersionSettings(navController, vm) }
    }
}
