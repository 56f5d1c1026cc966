/*
 * Renders a form for creating an expense entry and submits it with an optional attached file. Most
 * field edits go straight into ExpensesViewModel through its update calls and are read back from
 * expenseUiState, while the amount also keeps its raw text in local state. On first composition
 * the categories and work orders are loaded, and whenever their flows emit they are mapped into
 * dropdown options. On submit the fields are validated and per-field errors shown; when every
 * check passes, addExpense builds a new ExpensesModel and passes it with the picked file to the
 * view model, whose callbacks reset the saving flag and show a toast, navigating to the expenses
 * list on success. Upload progress from the view model drives a progress bar under the file
 * picker.
 */
package com.evrevik.portal.ui.expenses

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.DropdownOption
import com.evrevik.portal.models.ExpensesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.FloatingLabeledDatePicker
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.SearchableDropDownMenu
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.validateAmount
import com.evrevik.portal.utils.validateDate
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ExpenseCategoriesViewModel
import com.evrevik.portal.viewmodels.ExpensesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel
import kotlin.math.absoluteValue

/**
 * The expense, category and work order view models come from the caller, while the toast view
 * model is obtained with viewModel() for the current owner, so toasts shown here go through that
 * instance.
 */
@Composable
fun CreateExpense(
    navController: NavController,
    viewModel: ExpensesViewModel,
    expenseCategoriesViewModel: ExpenseCategoriesViewModel,
    workOrderViewModel: WorkOrderViewModel
) {
    // ---------------- ViewModel & State ----------------
    val toastViewModel: ToastViewModel = viewModel()
    val scrollState = rememberScrollState()
    val context = LocalContext.current

    // ---------------- ViewModel Flows ----------------
    val categories by expenseCategoriesViewModel.categories.collectAsState()
    val workOrders by workOrderViewModel.woList.collectAsState()
    val woListOptions = remember { mutableStateOf<List<DropdownOption>>(emptyList()) }
    // Read once per composition, so field values, the edit handlers and the submit lambda all work
    // from this snapshot of the view model's expense state.
    val expenseUiState = viewModel.expenseUiState.value
    // Raw amount text kept apart from the view model's Double, so partial input such as "-" or
    // "3." can stay in the field while it is being typed.
    val amountText = remember { mutableStateOf("") }
    val uploadProgress by viewModel.uploadProgress.collectAsState()
    // Only the file picker callback sets these two, and submit reads the Uri from here, not from
    // the view model.
    val selectedFileUri = remember { mutableStateOf<Uri?>(null) }
    val selectedFileName = remember { mutableStateOf<String?>(null) }

    // Category options (value/label)
    val categoryOptions = remember {
        // Pairs are value to label; the first entry has an empty value with the label "Choose...",
        // and it stays first when the real categories arrive.
        mutableStateOf(listOf("" to "Choose..."))
    }

    // GetContent hands back null when the picker is cancelled, and the null check then leaves any
    // earlier selection in place.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let {
            // The file name is looked up from the same Uri and shown under the Browse button.
            selectedFileUri.value = uri
            // update filename
            selectedFileName.value = PublicFunctions.getFileName(context, uri)
        }
    }

    // ---------------- Load Data ----------------
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition, because the Unit key never changes.
        try {
            // Categories are requested before work orders; the results arrive through the flows
            // collected above, not as return values.
            expenseCategoriesViewModel.loadNonPagedCategories()
            workOrderViewModel.loadNonPagedWorkOrders()

        } catch (e: Exception) {
            // Any exception thrown by either load call ends up in this single error toast.
            toastViewModel.showToast("Failed to load work order list!", ToastType.Error)
        }
    }

    LaunchedEffect(categories) {
        // Rebuilt on each emission of categories; the category name is used as both value and
        // label, so the name is what updateCategory receives. For example, categories named Fuel
        // and Tools give three options: the placeholder, Fuel, and Tools.
        categoryOptions.value = listOf("" to "Choose...") +
                categories.map { it.name to it.name }
    }

    LaunchedEffect(workOrders) {
        // Each work order becomes an option whose label and value are both its woID as text, so
        // the selected id string goes to updateWoRefID; an empty list leaves the menu with no
        // options.
        woListOptions.value = workOrders.map {
            DropdownOption(
                label = it.woID.toString(),
                value = it.woID.toString()
            )
        }
    }

    // ---------------- Local State ----------------
    val saving = remember { mutableStateOf(false) }

    // ---------------- Errors ----------------
    val nameError = remember { mutableStateOf<String?>(null) }
    // Each error holder is null while its field is valid, and the submit lambda fills them all in
    // at once; a non-null message sets isError on the matching field.
    val categoryError = remember { mutableStateOf<String?>(null) }
    val amountError = remember { mutableStateOf<String?>(null) }
    val dateError = remember { mutableStateOf<String?>(null) }

    // The whole form scrolls vertically, so the footer button is still reachable on short screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(16.dp)
    ) {
        // Header, fields and submit footer are passed to StandardCard as three separate slots.
        StandardCard(
            headerContent = {
                Text(
                    "Add New Expense Entry",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
            },
            mainContent = {
                Column {

                    // ---------------- Name ----------------
                    FloatingLabeledTextField(
                        value = expenseUiState.name,
                        onValueChange = { viewModel.updateName(it) },
                        label = "Name",
                        placeholder = "Enter a name",
                        isError = nameError.value != null,
                        errorText = nameError.value
                    )

                    Spacer(Modifier.height(16.dp))

                    // ---------------- Description ----------------
                    FloatingLabeledTextField(
                        value = expenseUiState.description ?: "",
                        onValueChange = { viewModel.updateDescription(it) },
                        label = "Description",
                        placeholder = "Enter a description",
                        maxLines = 5
                    )

                    Spacer(Modifier.height(16.dp))

                    // ---------------- Category ----------------
                    FloatingLabeledDropDown(
                        value = expenseUiState.category,
                        options = categoryOptions.value,
                        onValueChange = {
                            viewModel.updateCategory(it)
                        },
                        label = "Category",
                        isError = categoryError.value != null,
                        errorText = categoryError.value
                    )

                    Spacer(Modifier.height(16.dp))

                    // ---------------- Amount ----------------
                    FloatingLabeledTextField(
                        value = amountText.value,
                        onValueChange = { raw ->
                            // keep raw string so minus sign / decimal typing works
                            amountText.value = raw
                            // only update the VM when raw parses to a double
                            raw.toDoubleOrNull()?.let { viewModel.updateAmount(it.absoluteValue) }
                        },
                        label = "Amount",
                        placeholder = "Amount",
                        isError = amountError.value != null,
                        errorText = amountError.value,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )

                    Spacer(Modifier.height(16.dp))

                    // ---------------- Date ----------------
                    FloatingLabeledDatePicker(
                        value = expenseUiState.expenseDate,
                        onValueChange = { viewModel.updateExpenseDate(it) },
                        label = "Date",
                        isError = dateError.value != null,
                        errorText = dateError.value
                    )

                    Spacer(Modifier.height(16.dp))

                    // ---------------- Ref Number --------------------
                    SearchableDropDownMenu(
                        label = "WO Reference #",
                        value = expenseUiState.woRefID ?: "",
                        options = woListOptions.value,
                        onValueChange = { viewModel.updateWoRefID(it.value)},
                        optionLabel = {it.label},
                        placeholder = "Select a Work Order",
                        leadingIcon = {
                            Icon(
                                Icons.Default.Numbers,
                                contentDescription = "",
                                modifier = Modifier
                                    .padding(8.dp)
                                    .width(24.dp)
                                    .height(24.dp),
                                tint = MaterialTheme.colorScheme.primary
                            )
                        },
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // --------------- Upload File --------------
                    Text(
                        text = "Select File",
                        fontWeight = FontWeight.Medium,
                        fontSize = 16.sp
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    Button(
                        onClick = { launcher.launch("*/*") }, // any file type
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                        shape = RoundedCornerShape(4.dp)
                    ) {
                        Text("Browse")
                    }

                    // The "Selected:" line appears only after a file has been picked.
                    if (selectedFileName.value != null) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "Selected: ${selectedFileName.value}",
                            fontSize = 14.sp
                        )
                    }

                    Spacer(Modifier.height(16.dp))

                    // The bar shows only for values 1 to 99, so it is hidden both before an upload
                    // starts (0) and once it reaches 100. For example, 45 fills the bar to 0.45
                    // and shows "45%".
                    val isUploading = uploadProgress in 1..99
                    if (isUploading) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            LinearProgressIndicator(
                                progress = { uploadProgress / 100f },
                                modifier = Modifier.fillMaxWidth(),
                            )

                            Spacer(Modifier.height(4.dp))

                            Text(
                                text = "$uploadProgress%",
                                fontSize = 12.sp,
                                color = MaterialTheme.colorScheme.primary,
                            )
                        }
                    }
                }
            },
            footerContent = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {

                    // Keyed on expenseUiState because the lambda captures that snapshot directly;
                    // without the key a click would validate and submit stale field values. The
                    // MutableState holders used inside are read through .value when the button is
                    // clicked, so they need no key.
                    val onSubmitClick = remember(
                        expenseUiState,
                        context,
                        viewModel,
                        toastViewModel,
                        navController
                    ) {
                        {
                            // Each result is paired with a field key, so the lookups below can
                            // pick out each field's message by name.
                            val validations = buildList {
                                add("name" to validateRequiredField(expenseUiState.name, "Name is required"))
                                add("category" to validateRequiredField(expenseUiState.category, "Category is required"))
                                add("amount" to validateAmount(expenseUiState.amount, "Enter a valid amount"))
                                add("date" to validateDate(expenseUiState.expenseDate, "Enter a valid date"))
                            }

                            // show per-field errors
                            nameError.value = validations.firstOrNull { it.first == "name" }?.second?.errorMessage
                            categoryError.value = validations.firstOrNull { it.first == "category" }?.second?.errorMessage
                            // Checks both the view model's amount and the raw text. The view model
                            // only updates when the text parses, so typing "12" then "12a" leaves
                            // it at 12.0; the text check still flags the field. A negative entry
                            // such as "-5" is stored as 5.0, because the edit handler takes the
                            // absolute value.
                            amountError.value = validations.firstOrNull { it.first == "amount" }?.second?.errorMessage
                                ?: if (amountText.value.toDoubleOrNull() == null) "Enter a valid amount" else null
                            dateError.value = validations.firstOrNull { it.first == "date" }?.second?.errorMessage

                            // basic required fields check

                            if (validations.all { it.second.isValid } && amountError.value == null) {
                                // Submission goes ahead only when all four validations pass and
                                // the amount text parsed. Setting saving switches the button to
                                // "Adding...", and both callbacks below set it back to false.
                                saving.value = true

                                // The work order id and description may be null in the UI state,
                                // so empty strings are sent instead; the file Uri is null when
                                // nothing was picked.
                                addExpense(
                                    context = context,
                                    fileUri = selectedFileUri.value, // pass selected file from picker
                                    woRefID = expenseUiState.woRefID ?: "",
                                    name = expenseUiState.name,
                                    description =  expenseUiState.description ?: "",
                                    category = expenseUiState.category,
                                    amount = expenseUiState.amount,
                                    expenseDate = expenseUiState.expenseDate,
                                    viewModel = viewModel,
                                    onSuccess = {
                                        saving.value = false
                                        toastViewModel.showToast(it, ToastType.Success)

                                        navController.navigate(RouteBuilder.expenses()){
                                            // Inclusive popUpTo removes an existing expenses entry
                                            // and everything above it, including this form, so
                                            // Back does not return to the submitted form.
                                            popUpTo(RouteBuilder.expenses()) { inclusive = true }
                                            // Keeps a second copy of the expenses list from being
                                            // stacked on top if it is already the top entry.
                                            launchSingleTop = true
                                        }
                                    },
                                    onError = {
                                        saving.value = false
                                        toastViewModel.showToast(it, ToastType.Error)
                                    }
                                )
                            }
                        }
                    }

                    // The same onSubmitClick instance is reused across recompositions until one of
                    // its keys changes.
                    PrimarySubmitButton(
                        text = "Add Expense",
                        loadingText = "Adding...",
                        isLoading = saving.value,
                        onSubmit = onSubmitClick,
                    )
                }
            }
        )
    }

    // Composed after the form, it shows the toast view model's current toasts, and each dismissal
    // goes back through dismissToast.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

// ---------------- Handlers ----------------
fun addExpense(
    context: Context,
    fileUri: Uri?,
    viewModel: ExpensesViewModel,
    woRefID: String,
    name: String,
    description: String,
    category: String,
    amount: Double,
    expenseDate: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // create ExpensesModel explicitly (new entry, so id 0 and no file URL yet)
    val expensesModel = ExpensesModel(
        0,
        woRefID,
        name,
        description,
        category,
        amount,
        expenseDate,
        null
    )

    // call the viewmodel function
    viewModel.addExpense(
        context = context,
        uri = fileUri,
        model = expensesModel,
        onSuccess = onSuccess,
        onError = onError
    )
}
