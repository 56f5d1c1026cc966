/*
 * Renders one payment as a PaymentCard and wires its callbacks: edit and work-order taps navigate
 * to RouteBuilder routes, while delete only records the item and raises a dialog flag.
 */
package com.evrevik.portal.ui.client

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.evrevik.portal.models.PaymentsModel
import com.evrevik.portal.navigation.RouteBuilder

@Composable
internal fun PaymentListItem(
    item: PaymentsModel,
    navController: NavController,
    showDeleteDialog: MutableState<Boolean>,
    selectedPaymentToDelete: MutableState<PaymentsModel?>
) {
    // Delete stores the payment before setting showDeleteDialog, so whatever reacts to the flag
    // already finds the chosen item; nothing is removed here.
    PaymentCard(
        item = item,
        onEdit = {
            navController.navigate(
                RouteBuilder.editClientPayment(item.paymentID.toString())
            )
        },
        onWorkOrderClick = { workOrderId ->
            navController.navigate(RouteBuilder.workOrderView(workOrderId))
        },
        onDelete = {
            selectedPaymentToDelete.value = item
            showDeleteDialog.value = true
        }
    )
}
