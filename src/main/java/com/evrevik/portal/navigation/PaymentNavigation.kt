/*
 * Registers two payment destinations on the navigation graph: the payments list and an edit screen
 * whose route carries a paymentID placeholder. Each destination obtains its view models inside its
 * composable block and wraps its screen in MainLayout, passing the same navController to the
 * layout and, for the list, to the screen.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.providePaymentsViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.ui.payments.EditPayment
import com.evrevik.portal.ui.payments.PaymentsListView

fun NavGraphBuilder.paymentRoutes(navController: NavHostController) {
    composable(RouteBuilder.payments()) {
        val paymentsViewModel = providePaymentsViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(
            navController = navController,
            content = { PaymentsListView(navController, paymentsViewModel, userViewModel) },
        )
    }
    // The literal "{paymentID}" handed to the builder becomes the route's argument placeholder,
    // read back below under the same key.
    composable(route = RouteBuilder.editPayment("{paymentID}")) {
        // A missing argument falls back to the string "0", so EditPayment receives a non-null id.
        val paymentId = it.arguments?.getString("paymentID") ?: "0"
        val paymentsViewModel = providePaymentsViewModel()
        MainLayout(
            navController = navController,
            content = { EditPayment(paymentId, paymentsViewModel) },
        )
    }
}
