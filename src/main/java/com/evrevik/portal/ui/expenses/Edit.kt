/*
 * Shows a screen for editing one expense: it fetches the record by id, then shows a spinner, an
 * error text or the form. The form lives in EditExpenseContent, which keeps the local UI state,
 * loads category and work-order lists and turns them into dropdown options for EditExpenseFields
 * and EditExpenseSaveContent. Field values are shared through the expenses view model's
 * expenseUiState, while errors, the amount text and any picked file stay in remembered state.
 * saveExpense packs the edited values into an ExpensesModel and hands it, the optional file and
 * the result callbacks to the view model.
 */
package com.evrevik.portal.ui.expenses

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Money
import androidx.compose.material.icons.filled.Title
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.DropdownOption
import com.evrevik.portal.models.ExpensesModel
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ExpenseCategoriesViewModel
import com.evrevik.portal.viewmodels.ExpensesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel

/**
 * Takes the id as a String; every toInt() call here throws NumberFormatException if it is not
 * numeric.
 */
@Composable
fun EditExpense(
    expenseID: String,
    viewModel: ExpensesViewModel,
    expenseCategoriesViewModel: ExpenseCategoriesViewModel,
    workOrderViewModel: WorkOrderViewModel
) {
    val editExpense = viewModel.currentExpense.value
    val isLoading by viewModel.loading.collectAsState()

    // fetch the current expense when screen loads:
    LaunchedEffect(key1 = expenseID) {
        // Keyed on expenseID, so a new id cancels this effect and fetches again.
        viewModel.getExpense(expenseID.toInt())
    }

    when {
        // Loading is checked first, so the not-found text only appears once loading has ended with
        // currentExpense still null.
        isLoading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        editExpense == null -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Expense not found or failed to load", color = Color.Red)
            }
        }

        else -> {
            // The form is composed only after loading has ended, so its remembered values are
            // seeded from the loaded expense.
            EditExpenseContent(
                expenseID = expenseID.toInt(),
                viewModel = viewModel,
                expenseCategoriesViewModel = expenseCategoriesViewModel,
                workOrderViewModel = workOrderViewModel
            )
        }
    }
}


/**
 * The form; its fields live in the view model's expenseUiState, the rest in remember blocks. If
 * the parent's loading flag turns true again, this content leaves composition and every
 * remembered value (amount text, errors, chosen file) is discarded.
 */
@Composable
private fun EditExpenseContent(
    expenseID: Int,
    viewModel: ExpensesViewModel,
    expenseCategoriesViewModel: ExpenseCategoriesViewModel,
    workOrderViewModel: WorkOrderViewModel
) {
    // Comes from the nearest ViewModelStoreOwner rather than from the caller, and it backs the
    // ToastHost at the bottom.
    val toastViewModel: ToastViewModel = viewModel()
    val context = LocalContext.current
    val scrollState = rememberScrollState()
    val categoryList by expenseCategoriesViewModel.categories.collectAsState()
    val workOrdersList by workOrderViewModel.woList.collectAsState()

    // Starts with only the placeholder, whose empty value is the "nothing chosen" entry until
    // categories arrive.
    val categoryOptions = remember {
        mutableStateOf(
            listOf("" to "Choose...")
        )
    }

    // Unlike categories, work orders get no placeholder, so this list is empty until loading
    // finishes.
    val woListOptions = remember { mutableStateOf<List<DropdownOption>>(emptyList()) }

    // Read anew on every recomposition, unlike amountText below, which keeps its first value.
    val uiState = viewModel.expenseUiState.value

    // The amount as typed, starting from the stored one (42.5 shows "42.5").
    val amountText = remember { mutableStateOf(PublicFunctions.formatDecimal(uiState.amount)) }
    val uploadProgress = viewModel.uploadProgress.collectAsState() // For the progress bar
    // Passed to the save footer, which owns toggling it while a save runs.
    val saving = remember { mutableStateOf(false) }
    // Each error holder is null while its field is valid, and a message otherwise.
    val nameError = remember { mutableStateOf<String?>(null) }
    val categoryError = remember { mutableStateOf<String?>(null) }
    val amountError = remember { mutableStateOf<String?>(null) }
    val dateError = remember { mutableStateOf<String?>(null) }

    // Stays null unless a new file is picked, and the save path receives it as the optional
    // upload.
    val selectedFileUri = remember { mutableStateOf<Uri?>(null) }
    val selectedFileName = remember { mutableStateOf<String?>(null) }
    val filePickerLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                selectedFileUri.value = uri
                selectedFileName.value =
                    PublicFunctions.getFileName(
                        context = context,
                        uri = uri
                    ) // Extract file name
            }
        }

    // Load the latest categories and work orders when the form opens
    LaunchedEffect(Unit) {
        // If the category load throws, the work-order load is skipped, and the same toast is shown
        // whichever call failed.
        try {
            expenseCategoriesViewModel.loadNonPagedCategories()
            workOrderViewModel.loadNonPagedWorkOrders()
        } catch (e: Exception) {
            toastViewModel.showToast(message = "Failed to load work order list!", ToastType.Error)
        }
    }

    // Build the category options from the loaded categories
    LaunchedEffect(categoryList) {
        // Reruns whenever categoryList changes; the name serves as both value and label, so
        // ["Fuel","Meals"] gives [""→"Choose...", "Fuel"→"Fuel", "Meals"→"Meals"].
        categoryOptions.value = listOf("" to "Choose...") + categoryList.map { it.name to it.name }
    }

    LaunchedEffect(workOrdersList) {
        // A work order with woID 17 becomes the option value "17", label "17".
        woListOptions.value = workOrdersList.map{ DropdownOption(value = it.woID.toString(), label = it.woID.toString())}
    }

    // Scrolls vertically, so a long form stays reachable on small screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
    ) {

        StandardCard(
            cardLabel = {
                Text(
                    text = "Edit Expense",
                )
            },
            // The form and its Save button (EditExpenseFields, EditExpenseSaveContent) read
            // and write the view model's expenseUiState, which getExpense seeded from the record.
            cardContent = {
                EditExpenseFields(
                    uiState, viewModel, nameError, categoryOptions, categoryError, amountText, amountError,
                    dateError, woListOptions, filePickerLauncher, selectedFileName, uploadProgress
                )(this)
            },
            cardFooter = {
                with(
                    EditExpenseSaveContent(
                        uiState, context, viewModel, expenseID, toastViewModel, nameError, categoryError,
                        amountError, dateError, saving, selectedFileUri, amountText
                    )
                ) { invoke() }
            }
        )
    }
    // Dismissing removes the toast by its id from the same toastViewModel that showToast fills.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { id -> toastViewModel.dismissToast(id) }
    )
}

/**
 * A plain function rather than a composable, so the save footer can call it from a click handler.
 */
internal fun saveExpense(
    context: Context,
    fileUri: Uri?,
    viewModel: ExpensesViewModel,
    expenseID: Int,
    woRefID: String?,
    name: String,
    description: String?,
    category: String,
    amount: Double,
    expenseDate: String,
    onExpenseUpdateSuccess: (String) -> Unit,
    onExpenseUpdateFailure: (String) -> Unit
) {
    // Keeps the existing expenseID so the model points at the record being edited, and the eighth
    // argument is passed positionally as null.
    val expense = ExpensesModel(
        expenseID = expenseID,
        woRefID = woRefID,
        name = name,
        description = description,
        category = category,
        amount = amount,
        expenseDate = expenseDate,
        null
    )
    // Gives back only Unit, so success and failure reach the caller solely through the two String
    // callbacks.
    return viewModel.saveExpense(
        context = context,
        uri = fileUri,
        model = expense,
        onSuccess = onExpenseUpdateSuccess,
        onError = onExpenseUpdateFailure
    )
}
