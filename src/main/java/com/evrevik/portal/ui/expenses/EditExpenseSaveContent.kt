package com.evrevik.portal.ui.expenses

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.uistates.ExpenseUiState
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.utils.validateAmount
import com.evrevik.portal.utils.validateDate
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ExpensesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

/**
 * Footer row for [EditExpenseContent]. Hosts the single Save button, which runs local
 * validation, then hands off to [saveExpense] when every field passes.
 *
 * Name and category are required; amount and date are checked by [validateAmount] and
 * [validateDate].
 *
 * All validation reads its inputs from [expenseState], so Save validates the values
 * currently held by the form state.
 *
 * @param expenseState Snapshot of the form. Provides every value to validate and save.
 * @param context      Android context passed to [saveExpense].
 * @param viewModel    Forwarded to [saveExpense].
 * @param expenseID    Forwarded to [saveExpense] so the correct expense is updated.
 * @param toastViewModel Receives success and error toasts.
 * @param nameError    Set to the validation message for [ExpenseUiState.name].
 * @param categoryError Set similarly for [ExpenseUiState.category].
 * @param amountError  Set for [ExpenseUiState.amount].
 * @param dateError    Set for [ExpenseUiState.expenseDate].
 * @param saving       Set true for the save duration; drives the button's loading state.
 * @param selectedFileUri Current URI from the file picker.
 * @param amountText   The amount field's text; text that isn't a number fails the amount check.
 */
class EditExpenseSaveContent(
    private val expenseState: ExpenseUiState,
    private val context: Context,
    private val viewModel: ExpensesViewModel,
    private val expenseID: Int,
    private val toastViewModel: ToastViewModel,
    private val nameError: MutableState<String?>,
    private val categoryError: MutableState<String?>,
    private val amountError: MutableState<String?>,
    private val dateError: MutableState<String?>,
    private val saving: MutableState<Boolean>,
    private val selectedFileUri: MutableState<Uri?>,
    private val amountText: MutableState<String>
) {
    /**
     * The ColumnScope receiver means this footer can only be invoked from inside a Column,
     * normally [EditExpenseContent].
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Each tap overwrites all four error states with the current results. A stale message
            // from an earlier tap is therefore replaced, even when that field now passes.
            PrimarySubmitButton(
                onClick = {
                val validationResults = mutableListOf<Pair<String, ValidationResult>>().apply {
                    // All four checks always run, with no short-circuit, so one tap refreshes
                    // every field's error. The key strings must match those used in the find calls
                    // below. A mismatched key makes find return null, which clears that field's
                    // error instead of showing it.
                    add("name" to validateRequiredField(expenseState.name, "Name is required"))
                    add("category" to validateRequiredField(expenseState.category, "Category is required"))
                    add("amount" to validateAmount(expenseState.amount, "Enter a valid amount"))
                    add("date" to validateDate(expenseState.expenseDate, "Enter a valid date"))
                }

                // Update error variables
                nameError.value = validationResults.find { it.first == "name" }?.second?.errorMessage
                categoryError.value = validationResults.find { it.first == "category" }?.second?.errorMessage
                amountError.value = validationResults.find { it.first == "amount" }?.second?.errorMessage
                    ?: if (amountText.value.toDoubleOrNull() == null) "Enter a valid amount" else null
                dateError.value = validationResults.find { it.first == "date" }?.second?.errorMessage

                if (validationResults.all { it.second.isValid } && amountError.value == null) {
                    // Saving is set before the call so the button shows its loading label. It is
                    // cleared only in the success and failure callbacks below.
                    saving.value = true
                    // The URI is read at click time, so a later picker change does not affect this
                    // save. It may be null when no file was picked.
                    val fileUri = selectedFileUri.value

                    // Null woRefID and description are sent as empty strings. Name, category,
                    // amount and date go through unchanged because they already passed validation.
                    saveExpense(
                        context = context,
                        fileUri = fileUri,
                        viewModel = viewModel,
                        expenseID = expenseID,
                        woRefID = expenseState.woRefID ?: "",
                        name = expenseState.name,
                        description = expenseState.description ?: "",
                        category = expenseState.category,
                        amount = expenseState.amount,
                        expenseDate = expenseState.expenseDate,

                        onExpenseUpdateSuccess = { message ->
                            saving.value = false
                            toastViewModel.showToast(message, ToastType.Success)
                        },

                        onExpenseUpdateFailure = { errorMessage ->
                            saving.value = false
                            toastViewModel.showToast(errorMessage, ToastType.Error)
                        }
                    )
                }
            },
                isLoading = saving.value,
                label = "Save Expense",
                loadingLabel = "Saving..."
            )
        }
    }
}
