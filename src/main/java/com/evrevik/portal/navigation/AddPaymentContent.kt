/*
 * Holds one client's ID, a navigation controller and two view models, and renders AddPayment with
 * them whenever the instance is called from composable code.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.payments.AddPayment
import com.evrevik.portal.viewmodels.PaymentsViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel

internal class AddPaymentContent(
    private val navController: NavHostController,
    private val clientID: String,
    private val viewModel: PaymentsViewModel,
    private val workOrderViewModel: WorkOrderViewModel
) {
    @Composable
    operator fun invoke() {
        // Arguments are matched by position to AddPayment's parameters.
        AddPayment(navController, clientID, viewModel, workOrderViewModel)
    }
}
