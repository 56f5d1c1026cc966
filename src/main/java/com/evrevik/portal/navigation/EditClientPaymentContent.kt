/*
 * Renders EditClientPayment for one payment ID, passing a navigation controller and payments and
 * clients view models stored when the instance is built.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evrevik.portal.ui.client.EditClientPayment
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.PaymentsViewModel

internal class EditClientPaymentContent(
    private val navController: NavHostController,
    private val paymentID: String,
    private val viewModel: PaymentsViewModel,
    private val clientsViewModel: ClientsViewModel,
) {
    @Composable
    operator fun invoke() {
        // Named arguments keep this call independent of EditClientPayment's parameter order.
        EditClientPayment(navController = navController, paymentID = paymentID, viewModel = viewModel, clientsViewModel = clientsViewModel)
    }
}
