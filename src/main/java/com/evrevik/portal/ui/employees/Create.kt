/*
 * Screen that adds an employee. EmployeeFormFields edits the view model's employeeUiState together
 * with the local pay-rate text and error map; the submit button checks them with
 * validateEmployeeForm, sends them with addEmployee and reports the result in a toast. The adding
 * flag covers the time between the request and either callback.
 */
package com.evrevik.portal.ui.employees

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.EmployeesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * New employee form (route createEmployee). The view model is fresh for this route, so the form
 * starts blank; on success the employees list is shown again, in place of this form.
 */
@Composable
fun AddEmployee(
    navController: NavController,
    viewModel: EmployeesViewModel,
    @Suppress("UNUSED_PARAMETER") userViewModel: UserViewModel
) {
    // The toast view model obtained here is the same instance whose toasts the ToastHost below
    // shows.
    val toastViewModel: ToastViewModel = viewModel()
    // Reading value during composition subscribes the screen to the form state, so each edit
    // recomposes and the submit lambda sees the current fields.
    val employeeState = viewModel.employeeUiState.value
    // The pay rate is kept as the raw typed text, apart from the view model's state, and is passed
    // to validation along with it.
    val payRateText = remember { mutableStateOf("") }
    // Holds an error message for each field key; validateEmployeeForm fills it and the form fields
    // read it, and as a snapshot map any change recomposes them.
    val errors = remember { mutableStateMapOf<String, String>() }
    // Set to true before the request and back to false in both callbacks, which drives the
    // button's loading text.
    var adding by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        StandardCard(
            title = { Text("New Employee", fontSize = 18.sp, fontWeight = FontWeight.Bold) },
            content = { EmployeeFormFields(viewModel, payRateText, errors) },
            actions = {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                    PrimarySubmitButton(
                        text = "Add Employee",
                        loadingText = "Adding...",
                        loading = adding,
                        onClick = {
                            if (validateEmployeeForm(employeeState, payRateText.value, errors)) {
                                // Reached only when validation passes, so invalid input sends
                                // nothing; the flag rises first so the button shows Adding...
                                // until a callback answers.
                                adding = true
                                // The model is built from the state read in the latest
                                // composition, with dateAdded empty and companyName null.
                                viewModel.addEmployee(
                                    employeeState.toModel(dateAdded = "", companyName = null),
                                    onSuccess = { message ->
                                        adding = false
                                        toastViewModel.showToast(message, ToastType.Success)
                                        navController.navigate(RouteBuilder.employees()) {
                                            // popUpTo with inclusive removes the existing
                                            // employees entry and everything above it, this form
                                            // included, before the new list entry is pushed, so
                                            // Back never returns to the submitted form.
                                            popUpTo(RouteBuilder.employees()) { inclusive = true }
                                        }
                                    },
                                    onError = { message ->
                                        adding = false
                                        toastViewModel.showToast(message, ToastType.Error)
                                    }
                                )
                            }
                        }
                    )
                }
            }
        )
    }

    // Shows the toast view model's queue; dismissing a toast passes it back to dismissToast.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { toastViewModel.dismissToast(it) })
}
