/*
 * Renders a searchable, paged, pull-to-refresh list of employees from EmployeesViewModel, with
 * per-card actions that navigate, delete an employee or move one to the clients. EmployeesListView
 * fetches the access level and the employees each time its effect key changes, and swaps between a
 * spinner and EmployeesListContent on the view model's loading flag. EmployeesListContent keeps
 * the delete and move dialog state in remembered values, and both success paths increment the
 * shared refreshTrigger so that the parent's effect reloads. Loading, searching, clearing and
 * pull-to-refresh only reach the view model while pageSizeReady is true. The access level string
 * drives the UI: "Client" hides the search card's access-level option, and only "Admin" sees the
 * delete button.
 */
package com.evrevik.portal.ui.employees

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.EmployeesModel
import com.evrevik.portal.models.MoveEmployeeModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.ClickableAddress
import com.evrevik.portal.ui.components.ClickableEmail
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.PhoneRow
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.EmployeesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

import compose.icons.FontAwesomeIcons
import compose.icons.fontawesomeicons.Regular
import compose.icons.fontawesomeicons.Solid
import compose.icons.fontawesomeicons.regular.AddressCard
import compose.icons.fontawesomeicons.solid.Edit
import compose.icons.fontawesomeicons.solid.ExchangeAlt
import compose.icons.fontawesomeicons.solid.Eye
import compose.icons.fontawesomeicons.solid.Paperclip
import compose.icons.fontawesomeicons.solid.TrashAlt
import compose.icons.fontawesomeicons.solid.UserPlus

/**
 * Entry screen for the employee list; it owns the reload key and the access level, and hands both
 * down to EmployeesListContent.
 */
@Composable
fun EmployeesListView(
    navController: NavController,
    viewModel: EmployeesViewModel,
    userViewModel: UserViewModel
) {
    // Starts as an empty string until the getAccessLevel callback fires, so for that first stretch
    // the search card treats the user as non-Client and the delete button stays hidden, since
    // neither "Client" nor "Admin" matches "".
    val accessLevel = remember { mutableStateOf("") }
    // Read here only to choose the Crossfade branch; EmployeesListContent collects the same flow
    // again to drive its pull-to-refresh indicator.
    val loading = viewModel.loading.collectAsState()

    // Force recompose of EmployeesListContent when this changes
    val refreshTrigger = remember { mutableIntStateOf(0) }

    // Only load employees when page size is ready
    val pageSizeReady = viewModel.pageSizeReady.collectAsState()

    // The effect restarts whenever either key changes, so a bump of refreshTrigger from a delete
    // or move success, or pageSizeReady turning true, reruns both fetches; while pageSizeReady is
    // false a restart does nothing.
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady.value) {
        if (pageSizeReady.value) {
            try {
                // The access level arrives through a callback rather than a return value, so the
                // employees load below starts without waiting for it.
                userViewModel.getAccessLevel { accessLevel.value = it }
                viewModel.loadEmployees()
            } catch (e: Exception) {
                // Ignore errors
            }
        }
    }

    // While loading is true the content branch leaves the composition once the fade ends, so every
    // value EmployeesListContent remembers, including open dialogs and typed names, starts fresh
    // after each load.
    Crossfade(targetState = loading.value) { isLoading ->
        if (isLoading) {
            // Show loading indicator
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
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
                        text = "Loading employees...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // Show the actual employees list
            EmployeesListContent(
                controller = navController,
                model = viewModel,
                accessLevel = accessLevel.value,
                refreshTrigger = refreshTrigger
            )
        }
    }
}

/**
 * Collects the view model's list, paging and loading flows, and keeps dialog state local; delete
 * and move results go back to the parent by incrementing refreshTrigger.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun EmployeesListContent(
    controller: NavController,
    model: EmployeesViewModel,
    accessLevel: String,
    refreshTrigger: MutableState<Int> // Incremented to force a reload
) {
    // Obtained through viewModel(), so the same instance is returned for this ViewModelStoreOwner
    // across recompositions, and the toasts it queues outlive the dialog that requested them.
    val toastViewModel = viewModel<ToastViewModel>()
    val employees = model.employees.collectAsState()
    val currentPage = model.currentPage.collectAsState()
    val totalPages = model.totalPages.collectAsState()
    val noResults = model.noResults.collectAsState()
    val loading = model.loading.collectAsState()
    // Collected here so the refresh lambda below can check it at the moment a pull happens.
    val pageSizeReady = model.pageSizeReady.collectAsState()

    // State for move employee dialog
    val moveFirstName = remember { mutableStateOf("") }
    val moveLastName = remember { mutableStateOf("") }
    // Opening the move dialog needs this flag and selectedEmployeeForMove set together; the
    // condition that shows the dialog checks both.
    val showMoveEmployeeDialog = remember { mutableStateOf(false) }
    // Set by the card's move action and read again on confirm for the employee ID and company
    // name.
    val selectedEmployeeForMove = remember { mutableStateOf<EmployeesModel?>(null) }

    // Delete confirmation dialog state
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // After a successful delete this keeps its old value, but the dialog stays hidden because
    // showDeleteConfirm is false, and the next delete tap overwrites it.
    val selectedEmployeeForDelete = remember { mutableStateOf<EmployeesModel?>(null) }

    // Validation error states
    val moveFirstNameError = remember { mutableStateOf<String?>(null) }
    // Fed into MoveEmployeeDialog, whose effect watches these values to reset its running state
    // when validation fails.
    val moveLastNameError = remember { mutableStateOf<String?>(null) }

    // Pull-to-refresh state
    val refreshing = loading.value
    // Keyed on the State object and not its value, so the lambda is built once and reads
    // pageSizeReady.value at pull time; a pull before the page size is ready does nothing.
    val refreshScope = remember(pageSizeReady, model) { { if (pageSizeReady.value) model.loadEmployees() } }
    // The spinner follows the view model's loading flag, so it stops on its own when loadEmployees
    // finishes.
    val pullState = rememberPullRefreshState(refreshing = refreshing, onRefresh = refreshScope)

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(state = pullState),
            contentAlignment = Alignment.TopStart
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                item {
                    SearchCard(model, accessLevel, controller)
                }
                // With no results, a single empty-state item takes the place of the employee rows;
                // the search card above it stays, so the user can still change or clear the
                // search.
                if (noResults.value) {
                    item {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Icon(
                                    imageVector = FontAwesomeIcons.Regular.AddressCard,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(100.dp)
                                        .padding(bottom = 4.dp)
                                )
                                Text(
                                    text = "No employees found",
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Text(
                                    text = "There are no employees to display. Try creating a new employee.",
                                    color = Color.Gray,
                                    fontSize = 14.sp
                                )
                            }
                        }
                    }
                } else {
                    // Each card's callbacks close over its own employee, so tapping a button on
                    // one card acts on that row's employee ID and names.
                    items(employees.value) { employee ->
                        EmployeeCard(
                            employee = employee,
                            accessLevel = accessLevel,
                            onAddUser = {
                                controller.navigate(RouteBuilder.createUser(employee.employeeID))
                            },
                            onMove = {
                                selectedEmployeeForMove.value = employee
                                moveFirstName.value = employee.firstName.orEmpty()
                                moveLastName.value = employee.lastName.orEmpty()
                                moveFirstNameError.value = null
                                moveLastNameError.value = null
                                showMoveEmployeeDialog.value = true
                            },
                            onAttachments = {
                                controller.navigate(RouteBuilder.employeeAttachments(employee.employeeID))
                            },
                            onView = {
                                controller.navigate(RouteBuilder.employeeView(employee.employeeID))
                            },
                            onEdit = {
                                controller.navigate(RouteBuilder.employeeEdit(employee.employeeID))
                            },
                            onDelete = {
                                selectedEmployeeForDelete.value = employee
                                showDeleteConfirm.value = true
                            }
                        )
                    }
                }
                
                // Pagination Controls
                if (totalPages.value > 1) {
                    // Pages are counted from 1, and this row appears only when totalPages is above
                    // 1. Unlike search and refresh, paging is not gated on pageSizeReady.
                    item {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(8.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Enabled only past the first page; with currentPage 1 the button is
                            // disabled.
                            TextButton(
                                onClick = { model.previousPage() },
                                enabled = currentPage.value > 1
                            ) {
                                Text("Previous")
                            }
                            Text("Page ${currentPage.value} of ${totalPages.value}", fontSize = 14.sp)
                            // On page 3 of 3 the condition 3 < 3 is false, so Next is disabled on
                            // the last page.
                            TextButton(
                                onClick = { model.nextPage() },
                                enabled = currentPage.value < totalPages.value
                            ) {
                                Text("Next")
                            }
                        }
                    }
                }
            }
            // Pull refresh indicator
            PullRefreshIndicator(
                refreshing = refreshing,
                state = pullState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
            
            // Delete Confirmation Dialog
            if (showDeleteConfirm.value && selectedEmployeeForDelete.value != null) {
                // showDialog is always true here because the enclosing condition has already
                // checked the flag and the selection. Success and error both hide the dialog, but
                // only success increments refreshTrigger, which makes EmployeesListView reload the
                // list and show a success toast.
                DeleteConfirmDialog(
                    showDialog = true,
                    title = "Delete Item",
                    message = "Are you sure you want to delete \"${
                        PublicFunctions.displayFullName(
                            selectedEmployeeForDelete.value?.firstName,
                            selectedEmployeeForDelete.value?.lastName
                        )
                    }\"?",
                    onDismiss = {
                        showDeleteConfirm.value = false
                        selectedEmployeeForDelete.value = null
                    },
                    onConfirm = {
                        selectedEmployeeForDelete.value?.let { employee ->
                            model.deleteEmployee(
                                employeeID = employee.employeeID,
                                onSuccess = { msg ->
                                    refreshTrigger.value++ // This forces recompose
                                    showDeleteConfirm.value = false
                                    toastViewModel.showToast(
                                        message = msg,
                                        type = ToastType.Success
                                    )
                                },
                                onError = { err ->
                                    showDeleteConfirm.value = false
                                    toastViewModel.showToast(
                                        message = err,
                                        type = ToastType.Error
                                    )
                                }
                            )
                        }
                    },
                    confirmButtonText = "Delete",
                    dismissButtonText = "Cancel",
                    runningText = "Deleting..."
                )
            }

            // Move Employee Dialog
            if (showMoveEmployeeDialog.value && selectedEmployeeForMove.value != null) {
                // Before calling moveEmployee, confirm checks that both names are present and
                // stores any error messages. If either check fails it returns early with the
                // dialog still open, and MoveEmployeeDialog's effect then re-enables the buttons.
                // When the move succeeds the dialog closes and the list reloads, then navigation
                // goes to the clients route; the message passed to that success callback is not
                // shown. On error the dialog closes and an error toast is shown.
                MoveEmployeeDialog(
                    showDialog = showMoveEmployeeDialog.value,
                    moveClientName = PublicFunctions.displayFullName(selectedEmployeeForMove.value?.firstName, selectedEmployeeForMove.value?.lastName),
                    firstName = moveFirstName.value,
                    lastName = moveLastName.value,
                    onFirstNameChange = { moveFirstName.value = it },
                    onLastNameChange = { moveLastName.value = it },
                    onDismiss = { showMoveEmployeeDialog.value = false },
                    onConfirm = {
                        val validationResults = listOf(
                            "firstName" to validateRequiredField(moveFirstName.value, "First name is required"),
                            "lastName" to validateRequiredField(moveLastName.value, "Last name is required")
                        )
                        moveFirstNameError.value = validationResults.find { it.first == "firstName" }?.second?.errorMessage
                        moveLastNameError.value = validationResults.find { it.first == "lastName" }?.second?.errorMessage
                        val hasErrors = validationResults.any { !it.second.isValid }
                        if (hasErrors) return@MoveEmployeeDialog

                        selectedEmployeeForMove.value?.let { employee ->
                            moveEmployee(
                                model,
                                employee.employeeID,
                                employee.companyName ?: "",
                                moveFirstName.value,
                                moveLastName.value,
                                onSuccess = { msg ->
                                    refreshTrigger.value++ // This forces recompose
                                    showMoveEmployeeDialog.value = false
                                    controller.navigate(RouteBuilder.clients()) {
                                        // Pops any clients entry already on the back stack,
                                        // together with everything above it, before the fresh
                                        // clients destination is pushed, so the stack holds at
                                        // most one clients entry after the move.
                                        popUpTo(RouteBuilder.clients()) { inclusive = true }
                                        // Keeps a second clients destination from being stacked on
                                        // top of one that is already at the top.
                                        launchSingleTop = true
                                    }
                                },
                                onError = { err ->
                                    showMoveEmployeeDialog.value = false
                                    toastViewModel.showToast(
                                        message = err,
                                        type = ToastType.Error
                                    )
                                }
                            )
                        }
                    },
                    onClearFields = {
                        moveFirstName.value = ""
                        moveLastName.value = ""
                        moveFirstNameError.value = null
                        moveLastNameError.value = null
                    },
                    firstNameError = moveFirstNameError.value,
                    lastNameError = moveLastNameError.value,
                    runningText = "Moving..."
                )
            }

        }
    }
    // Draws the queued toasts; dismissing hands the toast back to the view model to remove it.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

/**
 * Maps the view model's search state onto ReusableSearchCard and forwards each user action back to
 * the view model.
 */
@Composable
internal fun SearchCard(
    model: EmployeesViewModel,
    accessLevel: String,
    controller: NavController
) {
    val totalCount = model.totalCount.collectAsState()
    val pageSizeReady = model.pageSizeReady.collectAsState()
    // Each pair holds the search field key handed to the view model, then the label the user sees.
    val options = listOf(
        "FirstName" to "First Name",
        "LastName" to "Last Name",
        "Email" to "Email Address",
        "PeopleID" to "Employee #"
    )
    // Recomputed whenever totalCount emits, so the header tracks the count from the latest load or
    // search.
    val countLabel = PublicFunctions.pluralizeLabel(totalCount.value, "Employee")
    // The field and value are written straight into the view model's state, and onSearch reads
    // them from there. Clearing empties only the value and keeps the selected field, then reloads
    // the full list instead of searching.
    ReusableSearchCard(
        countLabel = countLabel,
        searchFieldOptions = options,
        selectedSearchField = model.searchField.value,
        onSearchFieldChange = { model.searchField.value = it },
        searchValue = model.searchValue.value,
        onSearchValueChange = { model.searchValue.value = it },
        showAccessLevel = accessLevel != "Client",
        onSearch = { if (pageSizeReady.value) model.searchEmployees() },
        onClear = {
            model.searchValue.value = ""
            if (pageSizeReady.value) model.loadEmployees()
        },
        onAdd = {
            controller.navigate(RouteBuilder.createEmployee())
        }
    )
}



/**
 * Renders one employee's details and action buttons; each action only calls the matching callback,
 * so navigation and dialogs stay in EmployeesListContent.
 */
@Composable
internal fun EmployeeCard(
    employee: EmployeesModel,
    accessLevel: String,
    onAddUser: () -> Unit,
    onMove: () -> Unit,
    onAttachments: () -> Unit,
    onView: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // The header shows the raw employeeID as it is. Name, email, address and pay rate go through
    // shared helpers and components, which decide how missing values are shown.
    StandardCard(
        header = { Text("Employee ID: ${employee.employeeID}", modifier = Modifier.padding(4.dp), fontSize = 16.sp, fontWeight = FontWeight.Bold) },
        bodyContent = {
            Column(modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text("Name:", modifier = Modifier.padding(end = 6.dp), color = Color.Gray, fontSize = 14.sp)
                    Text(PublicFunctions.displayFullName(employee.firstName, employee.lastName), modifier = Modifier.padding(end = 6.dp), fontSize = 14.sp)
                }
                Spacer(modifier = Modifier.height(4.dp))
                Row(modifier = Modifier.padding(vertical = 2.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text("Email:", modifier = Modifier.padding(end = 6.dp), color = Color.Gray, fontSize = 14.sp)
                    ClickableEmail(employee.email)
                }
                Spacer(modifier = Modifier.height(4.dp))
                Row(modifier = Modifier.padding(vertical = 2.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text("Address:", modifier = Modifier.padding(end = 6.dp), color = Color.Gray, fontSize = 14.sp)
                    ClickableAddress(employee.address1, employee.address2, employee.city, employee.state, employee.zip)
                }
                Spacer(modifier = Modifier.height(4.dp))
                // Only the first phone is shown; with an empty list the whole Phones row is
                // skipped, and the spacer after it still adds its 4dp gap.
                if (employee.phones.isNotEmpty()) {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Text("Phones: ", color = Color.Gray, fontSize = 14.sp)
                        // Reads the list's first element, which the isNotEmpty check above makes
                        // safe.
                        PhoneRow(employee.phones.first())
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                }
                Spacer(modifier = Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text("Pay Rate:", modifier = Modifier.padding(end = 6.dp), color = Color.Gray, fontSize = 14.sp)
                    Text(PublicFunctions.formatCurrency(employee.payRate), modifier = Modifier.padding(end = 6.dp), fontSize = 14.sp)
                }
            }
        },
        actions = {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onAddUser, modifier = Modifier.size(32.dp)) {
                    Icon(imageVector = FontAwesomeIcons.Solid.UserPlus, contentDescription = "Add User", modifier = Modifier.size(18.dp))
                }
                // The Box is 32dp square, and the end padding shrinks the button inside it to 28dp
                // wide, leaving a 4dp gap before the attachments button.
                Box(modifier = Modifier.size(32.dp).padding(end = 4.dp), contentAlignment = Alignment.TopStart) {
                    IconButton(onClick = onMove, modifier = Modifier.fillMaxSize()) {
                        Icon(imageVector = FontAwesomeIcons.Solid.ExchangeAlt, contentDescription = "Move", modifier = Modifier.size(18.dp))
                    }
                }
                IconButton(onClick = onAttachments, modifier = Modifier.size(32.dp)) {
                    Icon(imageVector = FontAwesomeIcons.Solid.Paperclip, contentDescription = "Attachments", modifier = Modifier.size(18.dp))
                }
                IconButton(onClick = onView, modifier = Modifier.size(32.dp)) {
                    Icon(imageVector = FontAwesomeIcons.Solid.Eye, contentDescription = "View", modifier = Modifier.size(18.dp))
                }
                IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) {
                    Icon(imageVector = FontAwesomeIcons.Solid.Edit, contentDescription = "Edit", modifier = Modifier.size(18.dp))
                }
                // An exact, case-sensitive match: any other level, including the empty string
                // before the access level loads, hides the delete button.
                if (accessLevel == "Admin") {
                    IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                        Icon(imageVector = FontAwesomeIcons.Solid.TrashAlt, contentDescription = "Delete", modifier = Modifier.size(18.dp))
                    }
                }
            }
        }
    )
}

// Move Employee Dialog Composable
@Composable
private fun MoveEmployeeDialog(
    showDialog: Boolean,
    moveClientName: String?,
    firstName: String?,
    lastName: String?,
    onFirstNameChange: (String) -> Unit,
    onLastNameChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    onClearFields: () -> Unit = {},
    firstNameError: String? = null,
    lastNameError: String? = null,
    confirmButtonText: String? = "Yes",
    dismissButtonText: String? = "No",
    runningText: String? = "Moving..."
) {
    // Disables both buttons from the moment confirm is tapped. The caller removes this dialog from
    // the composition on success or error, so this value is discarded then and the next opening
    // starts at false.
    val isRunning = remember { mutableStateOf(false) }

    // A confirm that stops at validation leaves the dialog open with errors, so allow another try.
    LaunchedEffect(isRunning.value, firstNameError, lastNameError) {
        // The running state is a key because errors can stay the same between tries. If a first
        // try leaves first name blank, the error goes from null to a message and the effect resets
        // running; if the next try is still blank, the errors don't change, but running flipping
        // to true restarts the effect, which resets it again.
        if (isRunning.value && (firstNameError != null || lastNameError != null)) isRunning.value = false
    }

    // EmployeesListContent already calls this dialog only while its flag is true, so here the
    // check never hides it.
    if (showDialog) {
        // Tapping outside or pressing back calls only onDismiss, without onClearFields; the
        // caller's move action refills the names and clears the errors on the next opening anyway.
        Dialog(onDismissRequest = onDismiss) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                shape = RoundedCornerShape(6.dp),
                color = Color.White,
                shadowElevation = 12.dp
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(text = "Move Employee", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(text = "Move \"${moveClientName.orEmpty()}\" to Clients?", fontSize = 14.sp)
                    Spacer(modifier = Modifier.height(12.dp))
                    // A null name shows as an empty field, and each keystroke goes straight to the
                    // caller's state, so the value shown is always the caller's copy.
                    OutlinedTextField(
                        value = firstName.orEmpty(),
                        onValueChange = onFirstNameChange,
                        label = { Text("First Name") },
                        isError = firstNameError != null,
                        modifier = Modifier.fillMaxWidth()
                    )
                    if (firstNameError != null) {
                        Text(text = firstNameError, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(
                        value = lastName.orEmpty(),
                        onValueChange = onLastNameChange,
                        label = { Text("Last Name") },
                        isError = lastNameError != null,
                        modifier = Modifier.fillMaxWidth()
                    )
                    if (lastNameError != null) {
                        Text(text = lastNameError, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Cancel clears the names and errors before closing, so no stale error
                        // text shows if the same state is shown again.
                        TextButton(
                            onClick = {
                                onClearFields()
                                onDismiss()
                            },
                            enabled = !isRunning.value
                        ) {
                            Text(dismissButtonText.orEmpty())
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                        // Running is set before onConfirm so the buttons are disabled for the
                        // whole move request; a validation failure re-enables them through the
                        // effect above.
                        Button(
                            onClick = {
                                isRunning.value = true
                                onConfirm()
                            },
                            enabled = !isRunning.value
                        ) {
                            // Switches to the running text while a move is in flight, and to an
                            // empty label if the text passed in is null.
                            Text(if (isRunning.value) runningText.orEmpty() else confirmButtonText.orEmpty())
                        }
                    }
                }
            }
        }
    }
}

/**
 * Wraps the edited names, the employee ID and the company name into the request model and passes
 * both callbacks to the view model unchanged, so when each one fires depends on
 * viewModel.moveEmployee.
 */
private fun moveEmployee(
    viewModel: EmployeesViewModel,
    employeeID: String,
    companyName: String,
    firstName: String?,
    lastName: String?,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // isEmployee is always false in requests built here: the employee moves to the clients.
    viewModel.moveEmployee(
        MoveEmployeeModel(
            employeeID = employeeID,
            companyName = companyName,
            firstName = firstName,
            lastName = lastName,
            isEmployee = false
        ),
        onSuccess,
        onError
    )
}
