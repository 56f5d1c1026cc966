/*
 * Loads one employee by id and lets the user edit and save it. EditEmployee subscribes to the view
 * model's loading and employee flows and asks for the employee whenever the id changes. It shows a
 * spinner, a not-found message or EditEmployeeContent, in that order of precedence.
 * EditEmployeeContent renders the shared EmployeeFormFields and a save button. The button runs
 * validateEmployeeForm first and calls saveEmployee only when it passes. Each save callback clears
 * the saving flag, and then either shows a toast or fills the field errors.
 */
package com.evrevik.portal.ui.employees

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.EmployeesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.EmployeesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Edit form of one employee (route employeeEdit/{employeeID}). getEmployee fills the view model's
 * employeeUiState, which the form edits. A save also sets the loading flag, so the form is swapped
 * for the spinner meanwhile; the typed pay rate, the field errors and the saving flag are kept
 * here, outside the swapped part.
 */
@Composable
fun EditEmployee(
    navController: NavController,
    employeeID: String,
    viewModel: EmployeesViewModel,
    @Suppress("UNUSED_PARAMETER") userViewModel: UserViewModel
) {
    val loading by viewModel.loading.collectAsState()
    val employee by viewModel.employee.collectAsState()
    // Kept as text so partial input such as "1." stays as typed; EmployeeFormFields passes only
    // parseable text on to updatePayRate.
    val payRateText = remember { mutableStateOf("") }
    // Keys are field names such as "zip" or "payRate". A key being present marks its field as
    // invalid. Both the local checks and the server's validation errors write here.
    val errors = remember { mutableStateMapOf<String, String>() }
    // Set to true just before saveEmployee and reset by each of its three callbacks, so the button
    // shows "Saving..." until one of them runs.
    val saving = remember { mutableStateOf(false) }

    // Keyed on employeeID, so recompositions with the same id do not refetch, while navigating to
    // another id loads that employee.
    LaunchedEffect(employeeID) { viewModel.getEmployee(employeeID) }
    // The pay rate field starts from the stored employee once it arrives.
    LaunchedEffect(employee) { employee?.let { payRateText.value = it.payRate.toString() } }

    // Copied into a local val because a delegated property cannot be smart-cast; this lets the
    // else branch pass a non-null EmployeesModel.
    val current = employee
    // loading is checked first, so the spinner wins even while an earlier employee is still held;
    // null after loading ends means the fetch found nothing or failed.
    when {
        loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        current == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Employee not found or failed to load", color = Color.Red)
        }
        else -> EditEmployeeContent(navController, employeeID, current, viewModel, payRateText, errors, saving)
    }
}

/**
 * Header chooser, a scrolling card holding the form and the save button, and the toast host for
 * save results.
 */
@Composable
private fun EditEmployeeContent(
    navController: NavController,
    employeeID: String,
    employee: EmployeesModel,
    viewModel: EmployeesViewModel,
    payRateText: MutableState<String>,
    errors: SnapshotStateMap<String, String>,
    saving: MutableState<Boolean>
) {
    // Obtained from the current ViewModelStoreOwner, so queued toasts outlive recompositions of
    // this screen.
    val toastViewModel: ToastViewModel = viewModel()
    // Read during composition; the save lambda captures this snapshot, and both validation and
    // toModel use it.
    val employeeState = viewModel.employeeUiState.value

    Column(modifier = Modifier.fillMaxSize()) {
        // Same choices as the employee's view and attachments screens.
        HeaderDropdown("Edit", listOf("View", "Attachments", "Edit"), { it }, { selected ->
            when (selected) {
                "View" -> navController.navigate(RouteBuilder.employeeView(employeeID))
                "Attachments" -> navController.navigate(RouteBuilder.employeeAttachments(employeeID))
                // Selecting the current view reuses the screen already on top of the back stack.
                "Edit" -> navController.navigate(RouteBuilder.employeeEdit(employeeID)) { launchSingleTop = true }
            }
        }, Modifier.fillMaxWidth())

        // Only this inner column scrolls, so the header chooser above stays in view.
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            StandardCard(
                title = {
                    Text("Edit ${PublicFunctions.displayFullName(employee.firstName, employee.lastName)}",
                        fontSize = 18.sp, fontWeight = FontWeight.Bold)
                },
                content = { EmployeeFormFields(viewModel, payRateText, errors) },
                actions = {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                        // The button's loading look follows saving, not the screen's loading flag.
                        PrimarySubmitButton(
                            text = "Save Employee",
                            loadingText = "Saving...",
                            loading = saving.value,
                            onClick = {
                                if (validateEmployeeForm(employeeState, payRateText.value, errors)) {
                                    saving.value = true
                                    // toModel takes dateAdded and companyName from the loaded
                                    // employee, because the form does not edit them. Server field
                                    // errors replace all local ones; for example, a reply of only
                                    // a zip error leaves just the Zip field marked.
                                    viewModel.saveEmployee(
                                        employeeState.toModel(employee.dateAdded, employee.companyName),
                                        onSuccess = { message ->
                                            saving.value = false
                                            toastViewModel.showToast(message, ToastType.Success)
                                        },
                                        onError = { message ->
                                            saving.value = false
                                            toastViewModel.showToast(message, ToastType.Error)
                                        },
                                        // The server's field errors show under their fields.
                                        onValidationErrors = { fieldErrors ->
                                            saving.value = false
                                            errors.clear()
                                            errors.putAll(fieldErrors)
                                        }
                                    )
                                }
                            }
                        )
                    }
                }
            )
        }
    }

    // Composed only inside this content, so it is absent while the spinner or the not-found text
    // replaces the form.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { toastViewModel.dismissToast(it) })
}
