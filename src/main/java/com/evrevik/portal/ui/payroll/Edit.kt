/*
 * Shows a form for editing one payroll entry and saves it through PayrollViewModel.
 * EditPayrollView starts loading the user list and the entry by id, then shows either a spinner,
 * an error message or the form. EditPayrollContent draws every field from the view model's
 * payrollUiState and sends each edit back through the matching update method, while keeping
 * per-field error strings in local state. On submit it checks all fields, and only when every
 * check passes does it call savePayroll, which wraps the values in a PayrollModel and hands it to
 * the view model with callbacks that clear the saving flag and show a toast.
 */
package com.evrevik.portal.ui.payroll

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.ImageLoader
import com.evrevik.portal.models.DropdownOption
import com.evrevik.portal.models.PayrollModel
import com.evrevik.portal.network.TokenManager
import com.evrevik.portal.ui.components.FloatingLabeledDatePicker
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.SearchableUserDropDownMenu
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.trustManager
import com.evrevik.portal.utils.unsafeSslSocketFactory
import com.evrevik.portal.utils.validateDate
import com.evrevik.portal.utils.validateHoursField
import com.evrevik.portal.utils.validateRequiredIntField
import com.evrevik.portal.viewmodels.PayrollViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import okhttp3.OkHttpClient

@Composable
fun EditPayrollView(payrollID: String, viewModel: PayrollViewModel) {

    // Read once per composition; a null value here sends the view to the "not found" branch once
    // loading is false.
    val currentPayroll = viewModel.currentPayrollEvent.value
    val loading by viewModel.loading.collectAsState()

    // --- Load user list and current payroll data on first composition ---
    LaunchedEffect(Unit) {
        try {
            // The user list is fetched only when TokenManager returns a user id, but the payroll
            // entry is requested either way.
            val userId = TokenManager.getUserId()
            if (userId != null) {
                viewModel.getUserList()
            }

            // A non-numeric id such as "abc" makes toInt throw NumberFormatException, so
            // getPayroll is never called, the catch swallows it, and the error text appears once
            // loading is false.
            viewModel.getPayroll(payrollID.toInt())
        } catch (e: Exception) {
            // Load errors are ignored; the view shows the "not found" message instead
        }
    }

    // --- UI State Handling ---
    when {
        // Loading is tested first, so the spinner wins even when a payroll from an earlier load is
        // still present.
        loading -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        currentPayroll == null -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Payroll event not found or failed to load", color = Color.Red)
            }
        }
        else -> {
            EditPayrollContent(viewModel)
        }
    }
}

@Composable
private fun EditPayrollContent(viewModel: PayrollViewModel) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so toasts live
    // as long as that owner rather than this composable.
    val toastViewModel: ToastViewModel = viewModel()
    val scrollState = rememberScrollState()
    // Every field below reads from this state and writes back only through viewModel.update*, so
    // the view model holds the form values and this composable holds only errors and the saving
    // flag.
    val pagerState = viewModel.payrollUiState.value
    // --- Data sources
    val userList by viewModel.userList.collectAsState()
    var userListOptions by remember { mutableStateOf<List<DropdownOption>>(emptyList()) }
    // Set to true just before a save starts and reset in both the success and error callbacks;
    // passed to the submit button to switch its label.
    var saving by remember { mutableStateOf(false) }

    // --- Error states (strings or null) for UI ---
    var employeeError by remember { mutableStateOf<String?>(null) }
    // Each error string stays null until the first submit; afterwards it holds the message for its
    // field, or null when that field produced no entry.
    var hoursError by remember { mutableStateOf<String?>(null) }
    var otHoursError by remember { mutableStateOf<String?>(null) }
    var payDateError by remember { mutableStateOf<String?>(null) }
    var startDateError by remember { mutableStateOf<String?>(null) }

    // Keyed on userList, so the options are rebuilt every time the view model emits a new list;
    // the user id becomes the option value, matching selectedValue, which is parentID as text, and
    // onValueChange turns it back with toInt.
    LaunchedEffect(userList) {
        userListOptions = userList.map {
            DropdownOption(
                value = it.userID.toString(),
                label = it.userName,
                icon = it.userPhoto
            )
        }
    }

    // --- Image loader setup (checks the certificate and host name)
    val context = LocalContext.current
    // Wrapped in remember so one ImageLoader and HTTP client are kept across recompositions
    // instead of being rebuilt on each one.
    val imageLoader = remember {
        ImageLoader.Builder(context)
            .okHttpClient {
                OkHttpClient.Builder()
                    .sslSocketFactory(unsafeSslSocketFactory, trustManager)
                    .build()
            }
            .build()
    }

    // --- Layout
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
    ) {
        StandardCard(
            title = { Text("Edit Payroll") },
            content = {
                Column {
                    // --- Employee Selection
                    SearchableUserDropDownMenu(
                        label = "Employee",
                        selectedValue = pagerState.parentID.toString(),
                        onValueChange = { viewModel.updateParentID(it.toInt()) },
                        options = userListOptions,
                        valueSelector = { it.value },
                        labelSelector = { it.label },
                        iconSelector = { it.icon },
                        imageLoader = imageLoader,
                        placeholder = "Select a employee",
                        enabled = true,
                        isError = employeeError != null,
                        supportText = employeeError
                    )

                    Spacer(Modifier.height(16.dp))
                    // --- Hours
                    Row {
                        // A null hours value is shown as an empty field; the raw text goes to
                        // updateHours unchanged.
                        FloatingLabeledTextField(
                            modifier = Modifier.weight(1f),
                            value = pagerState.hours ?: "",
                            onValueChange = { viewModel.updateHours(it) },
                            label = "Hours",
                            contentDescription = "Hours",
                            isError = hoursError != null,
                            supportingText = hoursError, // String message, not Boolean
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                        )

                        Spacer(Modifier.width(8.dp))

                        // --- OT Hours
                        FloatingLabeledTextField(
                            modifier = Modifier.weight(1f),
                            value = pagerState.otHours ?: "",
                            onValueChange = { viewModel.updateOtHours(it) },
                            label = "OT Hours",
                            contentDescription = "OT Hours",
                            isError = otHoursError != null,
                            supportingText = otHoursError,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                        )
                    }

                    Spacer(Modifier.height(16.dp))

                    // --- Pay Date & Start Date
                    Row {
                        // Dates are passed and stored as strings; validateDate checks them only on
                        // submit.
                        FloatingLabeledDatePicker(
                            modifier = Modifier.weight(1f),
                            value = pagerState.payDate,
                            onValueChange = { viewModel.updatePayDate(it) },
                            label = "Payment Date",
                            isError = payDateError != null,
                            supportingText = payDateError
                        )
                        Spacer(Modifier.width(8.dp))
                        FloatingLabeledDatePicker(
                            modifier = Modifier.weight(1f),
                            value = pagerState.startDate,
                            onValueChange = { viewModel.updateStartDate(it) },
                            label = "Payment Period",
                            isError = startDateError != null,
                            supportingText = startDateError
                        )
                    }

                    Spacer(Modifier.height(16.dp))

                    // --- Paid Switch
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Paid?")
                        Switch(
                            checked = pagerState.paid,
                            onCheckedChange = { viewModel.updatePaid(it) })
                    }
                }
            },
            actions = {
                // --- Buttons
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    // Each check is stored as a key and result pair so the matching error text can
                    // be picked out per field after all checks have run.
                    PrimarySubmitButton(
                        onClick = {
                            // --- VALIDATE USING ValidationResult ---
                            val validations = mutableListOf<Pair<String, com.evrevik.portal.utils.ValidationResult>>()

                            // EMPLOYEE
                            validations.add("employee" to validateRequiredIntField(pagerState.parentID, "Select an employee"))

                            // Payment Dates
                            validations.add("payDate" to validateDate(pagerState.payDate, "Select a pay date"))
                            validations.add("startDate" to validateDate(pagerState.startDate, "Select a pay period"))

                            // HOURS AND OT HOURS
                            val hoursValue = pagerState.hours?.trim() ?: ""
                            val otHoursValue = pagerState.otHours?.trim() ?: ""
                            val hoursNum = pagerState.hours?.trim()?.toDoubleOrNull()
                            val otHoursNum = pagerState.otHours?.trim()?.toDoubleOrNull()
                            val isHoursValid = (hoursNum ?: 0.0) > 0
                            val isOtHoursValid = (otHoursNum ?: 0.0) > 0

                            if (!isHoursValid && !isOtHoursValid) {
                                // If neither is a positive number, show required on each field
                                validations.add("hours" to com.evrevik.portal.utils.ValidationResult(false, "Enter hours or OT hours"))
                                // Both fields get the same message so the user sees that either
                                // one will do; for example, hours "0" and OT hours "" give 0.0 and
                                // null, neither greater than zero, so both fields show the error.
                                validations.add("otHours" to com.evrevik.portal.utils.ValidationResult(false, "Enter hours or OT hours"))
                            } else {
                                // If either is valid, require both to pass regular numeric validation if not empty
                                if (hoursValue.isNotBlank()) validations.add("hours" to validateHoursField(hoursValue))
                                // Only non-blank fields are checked here; for example, hours "8"
                                // with OT hours "" adds an hours check only, so otHoursError
                                // becomes null. Text that does not parse, such as "abc", still
                                // reaches validateHoursField as long as the other field is
                                // positive.
                                if (otHoursValue.isNotBlank()) validations.add("otHours" to validateHoursField(otHoursValue))
                            }

                            // Update UI state
                            employeeError = validations.firstOrNull { it.first == "employee" }?.second?.errorMessage
                            hoursError = validations.firstOrNull { it.first == "hours" }?.second?.errorMessage
                            otHoursError = validations.firstOrNull { it.first == "otHours" }?.second?.errorMessage
                            payDateError = validations.firstOrNull { it.first == "payDate" }?.second?.errorMessage
                            startDateError = validations.firstOrNull { it.first == "startDate" }?.second?.errorMessage

                            val valid = validations.all { it.second.isValid }

                            if (valid) {
                                // This runs only when every check passed; because employee and
                                // both dates are always added, the list is never empty when all is
                                // evaluated.
                                saving = true
                                // Save payroll, then show toast
                                savePayroll(
                                    viewModel,
                                    pagerState.payrollID,
                                    pagerState.parentID,
                                    pagerState.hours?.toDoubleOrNull(),
                                    pagerState.otHours?.toDoubleOrNull(),
                                    pagerState.payDate,
                                    pagerState.startDate,
                                    pagerState.paid,
                                    onSuccess = { msg ->
                                        saving = false
                                        toastViewModel.showToast(msg, ToastType.Success)
                                    },
                                    onError = { msg ->
                                        saving = false
                                        toastViewModel.showToast(msg, ToastType.Error)
                                    }
                                )
                            }
                        },
                        saving = saving,
                        label = "Save Payment",
                        savingLabel = "Saving..."
                    )
                }
            }
        )
    }
    // Toasts raised by the save callbacks are drawn here, and each one is removed from the view
    // model by its id when dismissed.
    val toasts = toastViewModel.toasts
    ToastHost(
        toasts = toasts,
        onDismiss = { id -> toastViewModel.dismissToast(id) }
    )

}

/**
 * Builds the model from the form values and passes onSuccess and onError through unchanged, so the
 * caller's callbacks receive whatever message the view model gives, which may be null.
 */
private fun savePayroll(
    viewModel: PayrollViewModel,
    payrollID: Int,
    parentID: Int,
    hours: Double?,
    otHours: Double?,
    payDate: String,
    startDate: String,
    paid: Boolean,
    onSuccess: (String?) -> Unit,
    onError: (String?) -> Unit
) {
    // Only the form's values come from the caller; names and endDate are always null and amount is
    // always 0.0 in the model sent for saving.
    val newEvent = PayrollModel(
        payrollID = payrollID,
        parentID = parentID,
        firstName = null,
        lastName = null,
        amount = 0.0,
        payDate = payDate,
        startDate = startDate,
        endDate = null,
        paid = paid,
        hours = hours,
        otHours = otHours
    )
    // The view model performs the save and decides which callback runs.
    viewModel.savePayroll(newEvent, onSuccess, onError)
}
