/*
 * Shows one employee's record. EmployeeView asks the view model for the employee once and
 * crossfades between a spinner and EmployeeViewContent on the view model's loading flag.
 * EmployeeViewContent copies the first non-null employee it receives into local state holders and
 * hands them to EmployeeItemContent inside a pull-to-refresh list. A header dropdown moves between
 * the view, attachments and edit routes for the same ID. The delete dialog opens when both its
 * flag and its selected employee are set; success returns to the employee list and failure shows
 * an error toast.
 */
package com.evrevik.portal.ui.employees

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.EmployeesModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.EmployeesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

import java.time.LocalDate

/**
 * Entry composable for the screen; it owns the first load and the loading swap, and leaves
 * everything else to EmployeeViewContent.
 */
@Composable
fun EmployeeView(
    navController: NavController,
    employeeID: String,
    viewModel: EmployeesViewModel
) {
    // The same loading flow also drives the pull-to-refresh indicator in EmployeeViewContent.
    val loading by viewModel.loading.collectAsState()

    // Keyed on Unit, so the load runs once when this composable enters composition;
    // recompositions, or a new employeeID passed to the same instance, do not reload.
    LaunchedEffect(Unit) {
        try {
            viewModel.getEmployee(employeeID)
        } catch (ex: Exception) {
            // Load failures are ignored here
        }
    }

    // While loading is true, the content branch is swapped out; once the crossfade ends it leaves
    // composition and loses its remembered field values and flags, so they are refilled from the
    // employee when it comes back.
    Crossfade(targetState = loading) { loading ->
        if (loading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    Text(
                        text = "Loading clients...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // Composed only when loading is false.
            EmployeeViewContent(
                navController = navController,
                viewModel = viewModel,
                employeeID = employeeID
            )
        }
    }
}

/**
 * Holds the editable field state, the tab header, the pull-to-refresh list and the delete dialog
 * for one employee.
 */
@Composable
fun EmployeeViewContent(
    navController: NavController,
    viewModel: EmployeesViewModel,
    employeeID: String
) {
    // Taken from the current ViewModelStoreOwner, so the toast list outlives this composable and
    // is shared with anything else in that scope.
    val toastViewModel = viewModel<ToastViewModel>()
    // Kept as State rather than delegated, because the State object itself is passed on as
    // employeeState and its value keys the fill effect.
    val employee = viewModel.employee.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    val loading by viewModel.loading.collectAsState()

    // Starts at "View" each time this composable enters composition.
    var selectedTab by remember { mutableStateOf("View") }
    // Each field is a MutableState so that EmployeeItemContent receives the holder itself rather
    // than a copy of the string.
    val firstName = remember { mutableStateOf("") }
    val lastName = remember { mutableStateOf("") }
    val address1 = remember { mutableStateOf("") }
    val address2 = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val usState = remember { mutableStateOf("") }
    val zip = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    val ssn = remember { mutableStateOf("") }
    // Null until the first employee arrives and its date string is parsed.
    val birthdate = remember { mutableStateOf<LocalDate?>(null) }
    val dateAdded = remember { mutableStateOf<LocalDate?>(null) }

    // The dialog needs both this flag and employeeToDelete to be set before it is shown.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val employeeToDelete = remember { mutableStateOf<EmployeesModel?>(null) }

    // Guards the fill below so that it runs at most once per composition lifetime.
    var hasClientBeenLoaded by remember { mutableStateOf(false) }

    // refreshing follows the view model's loading flag, so the indicator clears whenever the view
    // model resets it.
    val pullToRefreshState = rememberPullRefreshState(
        refreshing = loading,
        onRefresh = {
            viewModel.getEmployee(employeeID)
        }
    )

    // Fill the fields once, from the first employee that arrives
    LaunchedEffect(employee.value) {
        // Later employee values, such as one from a pull-to-refresh, do not overwrite the fields
        // once they are filled, so edits held in these holders survive a refresh.
        if (!hasClientBeenLoaded) {
            // A null emission leaves the flag false, so the next non-null employee still fills the
            // fields.
            employee.value?.let { employee ->
                hasClientBeenLoaded = true
                firstName.value = employee.firstName
                lastName.value = employee.lastName
                address1.value = employee.address1
                // A null address2 or notes becomes an empty string.
                address2.value = employee.address2.orEmpty()
                city.value = employee.city
                usState.value = employee.state
                zip.value = employee.zip
                email.value = employee.email
                // LocalDate.parse expects ISO-8601 yyyy-MM-dd text; any other format throws
                // DateTimeParseException, which nothing in this effect catches.
                birthdate.value = LocalDate.parse(employee.birthdate)
                ssn.value = employee.ssn
                notes.value = employee.notes.orEmpty()
                dateAdded.value = LocalDate.parse(employee.dateAdded)
            }
        }
    }

    // These labels must match the strings in the when branches below, or a selection sets
    // selectedTab without navigating.
    val options = listOf("View", "Attachments", "Edit")
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // selectedTab changes before navigation; Edit and Attachments push a new destination on
        // every pick, while View uses launchSingleTop to reuse the entry on top.
        HeaderDropdown(
            value = selectedTab,
            options = options,
            labelFor = { it },
            onValueChange = { newOption ->
                selectedTab = newOption

                when (newOption) {
                    "Edit" -> navController.navigate(
                        RouteBuilder.employeeEdit(employeeID)
                    )

                    // Selecting the current view reuses the screen already on top of the back stack.
                    "View" -> navController.navigate(
                        RouteBuilder.employeeView(employeeID)
                    ) { launchSingleTop = true }

                    "Attachments" -> navController.navigate(
                        RouteBuilder.employeeAttachments(employeeID)
                    )
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        // The pullRefresh modifier sits on the box around the list, so the pull gesture is
        // detected at the top of the list's scroll.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullToRefreshState)
        ) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // When noResults is true, the whole record is replaced by the not-found slot.
                if (noResults) {
                    item(content = EmployeeViewSlots.employeeNotFound)
                } else {
                    item {
                        // EmployeeItemContent's result is invoked with this item scope through the
                        // trailing (this).
                        EmployeeItemContent(
                            firstName = firstName,
                            lastName = lastName,
                            employeeID = employeeID,
                            address1 = address1,
                            address2 = address2,
                            city = city,
                            state = usState,
                            zip = zip,
                            email = email,
                            birthdate = birthdate,
                            ssn = ssn,
                            notes = notes,
                            dateAdded = dateAdded,
                            employeeState = employee,
                            navController = navController,
                            showDeleteDialog = showDeleteDialog,
                            selectedItemToDelete = employeeToDelete
                        )(this)
                    }
                }
            }
        }
    }

    // Both conditions are needed; the message reads the names from employeeToDelete.
    if (showDeleteDialog.value && employeeToDelete.value != null) {
        DeleteConfirmDialog(
            isVisible = true,
            title = "Delete Item",
            message = "Are you sure you want to delete \"${
                PublicFunctions.displayFullName(
                    employeeToDelete.value?.firstName,
                    employeeToDelete.value?.lastName
                )
            }\"?",
            actions = {
                showDeleteDialog.value = false
                employeeToDelete.value = null
            },
            onConfirm = {
                employeeToDelete.value?.let {
                    // The ID sent comes from the selected model, not from this screen's employeeID
                    // parameter.
                    viewModel.deleteEmployee(
                        employeeID = it.employeeID,
                        onSuccess = { message ->
                            showDeleteDialog.value = false

                            navController.navigate(RouteBuilder.employees()) {
                                // Inclusive popUpTo removes the existing list entry and everything
                                // above it, this view included, so Back cannot return to the
                                // deleted employee.
                                popUpTo(RouteBuilder.employees()) {
                                    inclusive = true
                                }

                                // launchSingleTop stops a second list entry being stacked if the
                                // list is already on top.
                                launchSingleTop = true
                            }
                        },
                        onError = { error ->
                            showDeleteDialog.value = false

                            toastViewModel.showToast(
                                message = error,
                                type = ToastType.Error
                            )
                        }
                    )
                }
            },
            confirmText = "Delete",
            dismissText = "Cancel",
            loadingText = "Deleting..."
        )
    }

    // Renders and dismisses the toasts held by toastViewModel, including the error toast raised by
    // a failed delete.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}
