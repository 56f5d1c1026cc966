/*
 * Draws one row of an expense list for a lazy list. The instance is called with a row index, reads
 * that entry from items and passes it to ExpenseCard along with callbacks. The callbacks affect
 * outside state only through the navigation controller, the download launcher and the MutableState
 * holders, which the caller owns and observes.
 */
package com.evrevik.portal.ui.expenses

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.evrevik.portal.models.ExpensesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.viewmodels.ExpensesViewModel

private class ExpenseItemContent(
    private val items: List<Any>,
    private val viewModel: ExpensesViewModel,
    private val navController: NavController,
    private val accessLevel: String,
    private val downloadLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val selectedItemToDelete: MutableState<ExpensesModel?>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val downloadFileName: MutableState<String>,
    private val downloadExpenseID: MutableState<String>
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {

        // Every entry reached here must be an ExpensesModel, because any other type makes the cast
        // throw ClassCastException.
        val item = items[index] as ExpensesModel

        // Delete stores the item before it raises the dialog flag. For an invoice URL ending
        // "/invoices/42.pdf", fileName is "42.pdf" and expenseId is "42". Both go into shared
        // state before the launcher starts with the file name.
        ExpenseCard(
            viewModel = viewModel,
            item = item,
            onEditClick = { navController.navigate(RouteBuilder.editExpense(item.expenseID.toString())) },
            onDeleteClick = { selectedItemToDelete.value = item; showDeleteDialog.value = true },
            accessLevel = accessLevel,
            onViewInvoiceClick = { fileUrl ->

                val fileName = fileUrl.substringAfterLast("/")
                val expenseId = fileName.substringBeforeLast(".")

                downloadFileName.value = fileName
                downloadExpenseID.value = expenseId

                downloadLauncher.launch(fileName)
            }
        )
    }
}
