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
import com.evrevik.portal.ui.components.DatePickerField
import com.evrevik.portal.ui.components.SelectEdit
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ExpenseCategoriesViewModel
import com.evrevik.portal.viewmodels.ExpensesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel

/**
 * Loads the expense for expenseID and shows a spinner, an error text or the edit form. expenseID
 * must hold a decimal integer, because toInt() throws NumberFormatException both here and when the
 * form is built.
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
        // Keyed on expenseID, so the fetch runs again only when the ID changes or this screen
        // re-enters composition, not on every recomposition.
        viewModel.getExpense(expenseID.toInt())
    }

    when {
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
 * The form whose field values live in remember blocks. If the parent's loading flag turns true
 * again, this content leaves composition and every remembered value (name, amount, date, chosen
 * file) is discarded.
 */
@Composable
private fun EditExpenseContent(
    expenseID: Int,
    viewModel: ExpensesViewModel,
    expenseCategoriesViewModel: ExpenseCategoriesViewModel,
    workOrderViewModel: WorkOrderViewModel
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same toast
    // model survives recomposition and is shared with anything else under that owner.
    val toastViewModel: ToastViewModel = viewModel()
    val context = LocalContext.current
    val scrollState = rememberScrollState()
    val categoryList by expenseCategoriesViewModel.categories.collectAsState()
    val workOrdersList by workOrderViewModel.woList.collectAsState()

    // Seeded with the placeholder pair so the category menu has one entry before the categories
    // arrive. Each pair is value to label.
    var categoryOptions by remember {
        mutableStateOf(
            listOf("" to "Choose...")
        )
    }

    var woListOptions by remember { mutableStateOf<List<DropdownOption>>(emptyList()) }

    val uiState = viewModel.expenseUiState.value

    // Starts as an empty string, not null, and is reset to "" after a successful save. That "" is
    // what reaches expenseDate when no date was picked.
    var selectedDate by remember { mutableStateOf("") }
    val uploadProgress by viewModel.uploadProgress.collectAsState() // For the progress bar

    var selectedFileUri by remember { mutableStateOf<Uri?>(null) }
    var selectedFileName by remember { mutableStateOf<String?>(null) }
    // GetContent hands back null when the picker is cancelled. That case is ignored, so an earlier
    // choice of file and name stays in place.
    val filePickerLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                selectedFileUri = uri
                selectedFileName =
                    PublicFunctions.getFileName(
                        context = context,
                        uri = uri
                    ) // Extract file name
            }
        }

    // Load the latest categories and work orders when the form opens
    LaunchedEffect(Unit) {
        // Both loads share one try, so if the category load throws, the work order load is skipped
        // and a single toast is shown.
        try {
            expenseCategoriesViewModel.loadNonPagedCategories()
            workOrderViewModel.loadNonPagedWorkOrders()
        } catch (e: Exception) {
            toastViewModel.showToast(message = "Failed to load work order list!", ToastType.Error)
        }
    }

    // Build the category options from the loaded categories
    LaunchedEffect(categoryList) {
        // Rebuilt whenever categoryList changes, with the placeholder always first. Value and
        // label are both the category name, e.g. "Fuel" to "Fuel".
        categoryOptions = listOf("" to "Choose...") + categoryList.map { it.name to it.name }
    }

    LaunchedEffect(workOrdersList) {
        // The work order ID serves as both value and label, so the selected value is the ID as
        // text, e.g. 1042 becomes "1042".
        woListOptions = workOrdersList.map{ DropdownOption(value = it.woID.toString(), label = it.woID.toString())}
    }

    // Despite its name, this flag opens and closes the category menu below.
    var isConsultantDropdownExpanded by remember { mutableStateOf(false) }

    var isWoDropdownExpanded by remember { mutableStateOf(false) }
    // Holds the chosen work order ID as text, or null when none is chosen.
    var selectedWo by remember { mutableStateOf<String?>(null) }

    var categoryDropdownSelected by remember { mutableStateOf<String?>(null) }

    var expenseName by remember { mutableStateOf<String?>(null) }
    var expenseDescription by remember { mutableStateOf<String?>(null) }

    var inputAmount by remember { mutableStateOf<String?>(null) }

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
            cardContent = {
                val backgroundColor = Color(0xFF232323)
                val editableTextColor = Color(0xFFADADAD)
                val textColorFaded = Color(0xFF797979)

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    SelectEdit(
                        modifier = Modifier.fillMaxWidth(),
                        labelText = "Expense Name*",
                        label = {
                            Text(text = "Expense Name")
                        },
                        leadingIcon = {
                            Icon(Icons.Filled.Title, contentDescription = "")
                        },
                        value = expenseName,
                        onValueChange = {
                            expenseName = it
                        },
                        errorMessage = { uiState.nameError },
                        singleLine = true,
                        textStyle = TextStyle(
                            fontSize = 18.sp,
                            color = editableTextColor
                        )
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    SelectEdit(
                        modifier = Modifier.fillMaxWidth(),
                        labelText = "Description",
                        label = {
                            Text(text = "Expense Description")
                        },
                        leadingIcon = {
                            Icon(Icons.Filled.Description, contentDescription = "")
                        },
                        value = expenseDescription,
                        onValueChange = {
                            expenseDescription = it
                        },
                        errorMessage = { uiState.descriptionError },
                        singleLine = false,
                        textStyle = TextStyle(
                            fontSize = 18.sp,
                            color = editableTextColor
                        )
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    // Read-only, so the category can only be set by picking from the menu below,
                    // which stores the option label.
                    SelectEdit(
                        modifier = Modifier.fillMaxWidth(),
                        labelText = "Category*",
                        label = {
                            Text(text = "Category")
                        },
                        leadingIcon = {
                            Icon(Icons.Filled.Assignment, "contentDescription")
                        },
                        trailingIcon = {
                            IconButton(onClick = { isConsultantDropdownExpanded = true }) {
                                Icon(Icons.Default.ArrowDropDown, contentDescription = "Open dropdown")
                            }
                        },
                        value = categoryDropdownSelected,
                        onValueChange = {
                            categoryDropdownSelected = it
                        },
                        errorMessage = { uiState.categoryError },
                        singleLine = true,
                        textStyle = TextStyle(
                            fontSize = 18.sp,
                            color = editableTextColor
                        ),
                        readOnly = true
                    )

                    // Lists every entry of categoryOptions, the placeholder included.
                    DropdownMenu(
                        expanded = isConsultantDropdownExpanded,
                        onDismissRequest = {
                            isConsultantDropdownExpanded = false
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        categoryOptions.forEach { option ->
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        text = option.second,
                                        color = Color.Black
                                    )
                                },
                                onClick = {
                                    categoryDropdownSelected = option.second
                                    isConsultantDropdownExpanded = false
                                }
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    SelectEdit(
                        modifier = Modifier.fillMaxWidth(),
                        labelText = "Amount*",
                        label = {
                            Text(text = "Amount")
                        },
                        leadingIcon = {
                            Icon(Icons.Filled.Money, contentDescription = "")
                        },
                        shape = RoundedCornerShape(32.dp),
                        value = inputAmount,
                        onValueChange = {
                            inputAmount = it
                        },
                        errorMessage = { uiState.amountError },
                        singleLine = true,
                        textStyle = TextStyle(
                            fontSize = 18.sp,
                            color = editableTextColor
                        )
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    SelectEdit(
                        modifier = Modifier.fillMaxWidth(),
                        labelText = "Work Order Ref ID",
                        label = {
                            Text(
                                text = "Work Order Ref ID",
                            )
                        },
                        trailingIcon = {
                            IconButton(onClick = { isWoDropdownExpanded = true }) {
                                Icon(Icons.Default.ArrowDropDown, contentDescription = "Open dropdown")
                            }
                        },
                        value = selectedWo,
                        onValueChange = {
                            selectedWo = it
                        },
                        leadingIcon = {
                            Icon(Icons.Default.Assignment, "contentDescription")
                        },
                        readOnly = true,
                        errorMessage = { uiState.workOrderError },
                        singleLine = true,
                        textStyle = TextStyle(
                            fontSize = 18.sp,
                            color = editableTextColor
                        )
                    )

                    DropdownMenu(
                        expanded = isWoDropdownExpanded,
                        onDismissRequest = {
                            isWoDropdownExpanded = false
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        woListOptions.forEach { option ->
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        text = option.label,
                                        color = Color.Black
                                    )
                                },
                                onClick = {
                                    selectedWo = option.value
                                    isWoDropdownExpanded = false
                                }
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text("Expense Date", color = textColorFaded)
                        DatePickerField(
                            selectedDate = selectedDate,
                            onDateSelected = { selectedDate = it },
                            modifier = Modifier.fillMaxWidth(),
                            errorMessage = uiState.expenseDateError,
                            colors = TextFieldDefaults.colors(
                                unfocusedContainerColor = backgroundColor,
                                focusedContainerColor = backgroundColor,
                                unfocusedTextColor = editableTextColor,
                                focusedTextColor = editableTextColor,
                                unfocusedTrailingIconColor = Color.White,
                                focusedTrailingIconColor = Color.White,
                                unfocusedLeadingIconColor = Color.White,
                                focusedLeadingIconColor = Color.White
                            )
                        )
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(
                            text = "Expense Receipt*",
                            color = textColorFaded
                        )

                        Button(
                            onClick = {
                                filePickerLauncher.launch("*/*") // Allow any file type
                            },
                            shape = RoundedCornerShape(32.dp),
                            colors = ButtonColors(
                                contentColor = Color.White,
                                disabledContentColor = Color.Gray,
                                containerColor = Color(0xFF04879D),
                                disabledContainerColor = Color.Gray
                            )
                        ) {
                            Text(text = "Upload Expense Receipt", color = Color.White)
                        }

                        // A chosen file takes precedence over the receipt error, so the error
                        // stays hidden once any file has been picked.
                        if (selectedFileName != null) {
                            Text(
                                text = "Selected File: $selectedFileName",
                                color = Color.Green,
                                fontSize = 14.sp
                            )
                        } else if (uiState.receiptError != null) {
                            Text(
                                text = uiState.receiptError,
                                color = Color.Red,
                                fontSize = 14.sp
                            )
                        }

                        // Shown only while progress is above zero. The value is displayed as a
                        // percentage, e.g. 40 reads "Uploading: 40%".
                        if (uploadProgress > 0) {
                            Text(
                                text = "Uploading: $uploadProgress%",
                                color = Color.Yellow,
                                fontSize = 14.sp
                            )
                            CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                color = Color.Yellow
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(28.dp))
                }
            },
            cardFooter = {
                Button(
                    onClick = {
                        saveExpense(
                            context = context,
                            fileUri = selectedFileUri,
                            viewModel = viewModel,
                            expenseID = expenseID,
                            woRefID = selectedWo,
                            name = expenseName,
                            description = expenseDescription,
                            category = categoryDropdownSelected,
                            amount = (inputAmount ?: "0.00").toDouble(),
                            expenseDate = selectedDate,
                            onSuccess = {
                                toastViewModel.showToast(
                                    message = "$it",
                                    ToastType.Success
                                )
                                selectedFileName = null
                                selectedFileUri = null
                                selectedDate = ""
                                expenseName = null
                                expenseDescription = null
                                categoryDropdownSelected = null
                                inputAmount = null
                                selectedWo = null
                            },
                            onError = {
                                toastViewModel.showToast(
                                    message = "$it",
                                    ToastType.Error
                                )
                            }
                        )
                    },
                    colors = ButtonColors(
                        contentColor = Color.White,
                        disabledContentColor = Color.Gray,
                        containerColor = Color(0xFF04879D),
                        disabledContainerColor = Color.Gray
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(32.dp)
                ) {
                    Text(
                        text = "Save Expense",
                        color = Color.White
                    )
                }
            }
        )
    }
    // Emitted outside the scrolling column, so toasts do not scroll with the form.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { id -> toastViewModel.dismissToast(id) }
    )
}

private fun saveExpense(
    context: Context,
    fileUri: Uri?,
    viewModel: ExpensesViewModel,
    expenseID: Int,
    woRefID: String?,
    name: String?,
    description: String?,
    category: String?,
    amount: Double,
    expenseDate: String?,
    onSuccess: (String?) -> Unit,
    onError: (String?) -> Unit
) {
    // The receipt URI is not stored in the model. It travels separately to the view model.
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
    return viewModel.saveExpense(
        context = context,
        fileUri = fileUri,
        ex = expense,
        onSuccess = onSuccess,
        onError = onError
    )
}
