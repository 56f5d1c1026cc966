package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.evrevik.portal.models.PaymentsModel
import com.evrevik.portal.navigation.RouteBuilder

class PaymentItemContent(
    private val items: List<@JvmSuppressWildcards Any?>,
    private val navController: NavController,
    private val selectedPaymentToDelete: MutableState<@JvmSuppressWildcards PaymentsModel?>,
    private val showDeleteDialog: MutableState<Boolean>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException for any item that is not a PaymentsModel, including null.
        val item = items[index] as PaymentsModel

        PaymentCard(
            payment = item,
            onEdit = {
                navController.navigate(
                    RouteBuilder.editClientPayment(item.paymentID.toString())
                )
            },
            onOpenWorkOrder = { workOrderId ->
                navController.navigate(RouteBuilder.workOrderView(workOrderId))
            },
            onDelete = {
                selectedPaymentToDelete.value = item
                showDeleteDialog.value = true
            }
        )
    }
}
