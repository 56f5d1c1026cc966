/*
 * Draws the payment card for one lazy-list index and turns the card's actions into navigation or
 * into a pending delete request.
 */
package com.evrevik.portal.ui.payments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.evrevik.portal.models.PaymentsModel
import com.evrevik.portal.navigation.RouteBuilder

/**
 * Renders the payment card for the item at the given index of the list.
 */
class PaymentItemContent(
    private val items: List<PaymentsModel?>,
    private val accessLevel: String,
    private val navController: NavController,
    private val selectedPaymentToDelete: MutableState<PaymentsModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast needs a non-null entry at index; a null one throws.
        val payment = items[index] as PaymentsModel
        // Edit, client and work-order actions navigate to routes built from their IDs; delete only
        // stores the payment and sets the dialog flag in the shared states, removing nothing
        // itself.
        PaymentCard(
            payment = payment,
            accessLevel = accessLevel,
            onEdit = { navController.navigate(RouteBuilder.editPayment(payment.paymentID.toString())) },
            onClientClick = { clientId ->
                navController.navigate(RouteBuilder.clientView(clientId))
            },
            onWorkOrderClick = { woId ->
                navController.navigate(RouteBuilder.workOrderView(woId))
            },
            onDelete = {
                selectedPaymentToDelete.value = payment
                showDeleteDialog.value = true
            }
        )
    }
}
