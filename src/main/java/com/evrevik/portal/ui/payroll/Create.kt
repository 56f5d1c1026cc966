/*
 * Renders a form for adding a payroll entry: an employee picker fed by the view model's user list,
 * hours and OT hours fields, pay date and pay period pickers, and a paid switch. Field values live
 * in the PayrollViewModel's payrollUiState, and every edit goes through its update methods; the
 * screen itself holds only per-field error messages and an in-progress flag. AddPayrollView first
 * asks the view model to load the user list and shows a spinner while the view model reports
 * loading, then AddPayrollContent draws the form. On submit the form is validated locally, and
 * only when every check passes is a PayrollModel built and handed to viewModel.addPayroll, whose
 * callbacks show a toast and, on success, navigate to the RouteBuilder.payroll() route.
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.ImageLoader
import com.evrevik.portal.models.DropdownOption
import com.evrevik.portal.models.PayrollModel
import com.evrevik.portal.navigation.RouteBuilder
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
import com.evrevik.portal.utils.ValidationResult
import com.evrevik.portal.viewmodels.PayrollViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import okhttp3.OkHttpClient

/**
 * Entry composable that triggers the user list load and then switches between a centred spinner
 * and the form according to the view model's loading flow.
 */
@Composable
fun AddPayrollView(navController: NavController, viewModel: PayrollViewModel) {
    val loading by viewModel.loading.collectAsState()

    // Keyed on Unit, so the load runs once each time this view enters composition, not on every
    // recomposition. The user id is only checked for presence here and is not passed to
    // getUserList. A non-numeric id makes toInt throw, and the catch below swallows that along
    // with any failure from getUserList.
    LaunchedEffect(Unit) {
        try {
            val currentUserId = TokenManager.getUserId()?.toInt()
            if (currentUserId != null) {
                viewModel.getUserList()
            }
        } catch (e: Exception) {
            // Failures while loading the user list are ignored
        }
    }

    // While loading is true the form leaves composition, so everything AddPayrollContent keeps in
    // remember (error messages, the adding flag, the mapped options, the image loader) is
    // discarded and starts fresh when loading turns false again.
    if (loading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else {
        AddPayrollContent(navController, viewModel)
    }
}

@Composable
private fun AddPayrollContent(controller: NavController, viewModel: PayrollViewModel) {
    // Obtained from the current ViewModelStoreOwner rather than passed in; its toasts list is
    // rendered by the ToastHost at the end of this function.
    val toastViewModel: ToastViewModel = viewModel()

    val scrollState = rememberScrollState()

    // Read once per composition; the submit handler below closes over this snapshot, so validation
    // and the submitted values are those seen by the latest composition.
    val payrollState = viewModel.payrollUiState.value
    val userList by viewModel.userList.collectAsState()
    // Copy of userList in the shape the dropdown expects; it starts empty and is filled by the
    // effect below.
    var userListOptions by remember { mutableStateOf<List<DropdownOption>>(emptyList()) }

    // True from a submit that passes validation until either addPayroll callback fires; it drives
    // the button's loading state.
    var adding by remember { mutableStateOf(false) }
    // Each error holds the message to show under its field, or null for no error; all five are
    // overwritten on every submit press.
    var employeeError by remember { mutableStateOf<String?>(null) }
    var hoursError by remember { mutableStateOf<String?>(null) }
    var otHoursError by remember { mutableStateOf<String?>(null) }
    var payDateError by remember { mutableStateOf<String?>(null) }
    var startDateError by remember { mutableStateOf<String?>(null) }

    // Re-runs whenever the collected list changes. IDs become strings so they can be compared with
    // payrollState.parentID.toString() in the dropdown and turned back with toInt when an option
    // is picked; for example userID 42 becomes option value "42".
    LaunchedEffect(userList) {
        userListOptions = userList.map { userItem ->
            DropdownOption(
                value = userItem.userID.toString(),
                label = userItem.userName,
                icon = userItem.userPhoto
            )
        }
    }

    val context = LocalContext.current
    // Image loader for user photos, using the app's own SSL setup
    val loader = remember {
        // remember with no keys builds the loader once per entry into composition, so one
        // OkHttpClient serves every user photo instead of being rebuilt on recomposition.
        ImageLoader.Builder(context)
            .okHttpClient {
                OkHttpClient.Builder()
                    .sslSocketFactory(unsafeSslSocketFactory, trustManager)
                    .build()
            }
            .build()
    }

    // Scroll position comes from rememberScrollState above, so it survives recomposition but not a
    // trip through the loading spinner.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        StandardCard(
            headerContent = {
                Text(text = "Add Payroll")
            },
            content = {
                Column {
                    // selectedValue is parentID as a string; before any pick it is whatever the
                    // view model started parentID at, which may match no option. Picking an option
                    // writes the parsed Int id straight into the view model.
                    SearchableUserDropDownMenu(
                        username = "Employee",
                        selectedValue = payrollState.parentID.toString(),
                        onOptionSelected = { userID -> viewModel.updateParentID(userID.toInt()) },
                        options = userListOptions,
                        getIdFn = { it.value },
                        getLabelFn = { it.label },
                        getIconFn = { it.icon },
                        imageLoader = loader,
                        label = "Select a employee",
                        isError = employeeError != null,
                        errorMessage = employeeError
                    )

                    Spacer(Modifier.height(16.dp))

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The stored text is shown as is and every keystroke is passed raw to
                        // updateHours; no parsing happens until submit.
                        FloatingLabeledTextField(
                            value = payrollState.hours?.toString().orEmpty(),
                            onValueChange = { viewModel.updateHours(it) },
                            label = "Hours",
                            placeholder = "Hours",
                            isError = hoursError != null,
                            modifier = Modifier.weight(1f),
                            errorMessage = hoursError,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number
                            )
                        )

                        Spacer(Modifier.width(8.dp))

                        // Mirrors the hours field; the two are validated together on submit, where
                        // either one being positive is enough.
                        FloatingLabeledTextField(
                            value = payrollState.otHours?.toString().orEmpty(),
                            onValueChange = { viewModel.updateOtHours(it) },
                            label = "OT Hours",
                            placeholder = "OT Hours",
                            isError = otHoursError != null,
                            modifier = Modifier.weight(1f),
                            errorMessage = otHoursError,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number
                            )
                        )
                    }

                    Spacer(Modifier.height(16.dp))

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Checked on submit by validateDate with the message "Select a pay date".
                        FloatingLabeledDatePicker(
                            value = payrollState.payDate,
                            onValueChange = { viewModel.updatePayDate(it) },
                            label = "Payment Date",
                            isError = payDateError != null,
                            modifier = Modifier.weight(1f),
                            errorMessage = payDateError
                        )

                        Spacer(Modifier.width(8.dp))

                        // Labelled Payment Period but bound to startDate; only this start date is
                        // sent, and addPayroll leaves the model's endDate null.
                        FloatingLabeledDatePicker(
                            value = payrollState.startDate,
                            onValueChange = { viewModel.updateStartDate(it) },
                            label = "Payment Period",
                            isError = startDateError != null,
                            modifier = Modifier.weight(1f),
                            errorMessage = startDateError
                        )
                    }

                    Spacer(Modifier.height(16.dp))

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = "Paid?")
                        // Toggling writes straight to the view model; paid needs no validation and
                        // is sent unchanged.
                        Switch(
                            checked = payrollState.paid,
                            onCheckedChange = { viewModel.updatePaid(it) },
                        )
                    }
                }
            },
            footerContent = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // On each press every error state is recomputed from scratch: checks are
                    // gathered as name-to-result pairs, and a field whose name is not in the list
                    // gets a null error, which clears a message left from an earlier press.
                    // Submission stops if any result is invalid, before adding is set, so a failed
                    // check never shows the loading state.
                    PrimarySubmitButton(
                        onClick = {
                            val validations = listOf(
                                "employee" to validateRequiredIntField(payrollState.parentID, "Select an employee"),
                                "payDate" to validateDate(payrollState.payDate, "Select a pay date"),
                                "startDate" to validateDate(payrollState.startDate, "Select a pay period")
                            ).toMutableList()

                            val hoursValStr = payrollState.hours?.trim().orEmpty()
                            val otHoursValStr = payrollState.otHours?.trim().orEmpty()
                            val hoursNum = payrollState.hours?.trim()?.toDoubleOrNull()
                            val otHoursNum = payrollState.otHours?.trim()?.toDoubleOrNull()

                            // At least one of hours or OT hours has to be a positive number
                            if ((hoursNum != null && hoursNum > 0) || (otHoursNum != null && otHoursNum > 0)) {
                                // Reached when at least one value parses to a number above zero;
                                // each non-blank field is then checked on its own by
                                // validateHoursField. Example: hours "8" with OT blank adds only
                                // the hours check, so otHoursError becomes null; hours "abc" with
                                // OT "2" still gets here, and validateHoursField decides about
                                // "abc".
                                if (hoursValStr.isNotBlank()) {
                                    validations.add("hours" to validateHoursField(hoursValStr))
                                }
                                if (otHoursValStr.isNotBlank()) {
                                    validations.add("otHours" to validateHoursField(otHoursValStr))
                                }
                            } else {
                                // Reached when neither value is a positive number, for example
                                // hours "0" with OT blank, or both non-numeric; both fields get
                                // the same message because either one would satisfy the rule.
                                validations.add("hours" to ValidationResult(false, "Enter hours or OT hours"))
                                validations.add("otHours" to ValidationResult(false, "Enter hours or OT hours"))
                            }

                            employeeError = validations.find { it.first == "employee" }?.second?.errorMessage
                            hoursError = validations.find { it.first == "hours" }?.second?.errorMessage
                            otHoursError = validations.find { it.first == "otHours" }?.second?.errorMessage
                            payDateError = validations.find { it.first == "payDate" }?.second?.errorMessage
                            startDateError = validations.find { it.first == "startDate" }?.second?.errorMessage

                            if (validations.any { !it.second.isValid }) return@PrimarySubmitButton
                            adding = true
                            addPayroll(
                                viewModel = viewModel,
                                payrollState.parentID,
                                payrollState.hours?.toDoubleOrNull(),
                                payrollState.otHours?.toDoubleOrNull(),
                                payrollState.payDate,
                                payrollState.startDate,
                                payrollState.paid,
                                onSuccess = { successMessage ->
                                    adding = false
                                    toastViewModel.showToast(successMessage, ToastType.Success)
                                    controller.navigate(RouteBuilder.payroll()) {
                                        // Popping the payroll route inclusively removes it and
                                        // this form above it from the back stack, so the new
                                        // payroll screen replaces them and Back does not return to
                                        // the form.
                                        popUpTo(RouteBuilder.payroll()) {
                                            inclusive = true
                                        }
                                        // Keeps a second copy of the payroll screen from being
                                        // stacked if it is already on top.
                                        launchSingleTop = true
                                    }
                                },
                                onError = { errorMessage ->
                                    adding = false
                                    toastViewModel.showToast(errorMessage, ToastType.Error)
                                }
                            )
                        },
                        isLoading = adding,
                        text = "Add Payment",
                        loadingText = "Adding..."
                    )
                }
            }
        )
    }

    // Dismissal goes back through the same ToastViewModel that the submit callbacks used to add
    // the toasts.
    val toasts = toastViewModel.toasts
    ToastHost(toasts = toasts, onDismiss = { id -> toastViewModel.dismissToast(id) })
}

/**
 * Builds the model from form values and passes it, with both callbacks unchanged, to
 * viewModel.addPayroll, which decides when each callback fires. Hours and OT hours arrive already
 * converted to Double? by the caller, so a blank field becomes null.
 */
private fun addPayroll(
    viewModel: PayrollViewModel,
    parentID: Int,
    hours: Double?,
    otHours: Double?,
    payDate: String,
    startDate: String,
    paid: Boolean,
    onSuccess: (String?) -> Unit,
    onError: (String?) -> Unit
) {
    // Only form fields are filled here; payrollID, amount, the names and endDate are set to 0 or
    // null, and no value for them is computed on this screen.
    val payroll = PayrollModel(
        payrollID = 0,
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

    viewModel.addPayroll(payroll, onSuccess, onError)
}
