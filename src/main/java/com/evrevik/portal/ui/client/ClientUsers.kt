/*
 * Shows one client's portal users. ClientUsersListView waits until the view model reports
 * pageSizeReady, then fetches the access level and the client, whose type picks the header
 * dropdown options, and loads this client's users. A local refreshTrigger counter is a key of the
 * load effect, so UsersListContent can force a reload by bumping it after a successful action.
 * UsersListContent keeps remembered state for which user each dialog targets and whether it is
 * open, and hands that state to every row. The lock/unlock, reset-password and delete dialogs call
 * the view model and report through the shared done and failed callbacks.
 */
package com.evrevik.portal.ui.client

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.UserModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.LockUnlockModalDialog
import com.evrevik.portal.ui.components.LockUnlockMode
import com.evrevik.portal.ui.components.ResetPasswordModalDialog
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.viewmodels.ClientUsersViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * The portal logins of one client: search, lock or unlock, reset the password, edit and delete.
 * Users are loaded once the page size is ready, and again after each action that succeeds.
 */
@Composable
fun ClientUsersListView(
    navController: NavController,
    clientID: String,
    viewModel: ClientUsersViewModel,
    clientsViewModel: ClientsViewModel,
    userViewModel: UserViewModel
) {
    // The client is read only to copy its type into clientType below; while it is null, clientType
    // keeps its last value, which starts as an empty string.
    val client by clientsViewModel.client.collectAsState()
    // clientType and accessLevel stay empty until their effects fill them, so getClientViewOptions
    // first receives empty strings and recomposes when the real values arrive.
    val clientType = remember { mutableStateOf("") }
    val accessLevel = remember { mutableStateOf("") }
    // pageSizeReady gates every fetch on this screen and in SearchCard, so nothing is loaded or
    // searched before the page size is known.
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // loading drives the Crossfade below, which swaps the whole screen between the spinner and the
    // list.
    val loading by viewModel.loading.collectAsState()
    // This counter is only read as an effect key; done increments it, for example from 0 to 1
    // after a delete succeeds, which restarts the user-load effect.
    val refreshTrigger = remember { mutableIntStateOf(0) }

    // refreshTrigger is not a key here, so the access level and client are not fetched again after
    // actions; while pageSizeReady is false the effect does nothing and reruns once it turns true.
    LaunchedEffect(clientID, pageSizeReady) {
        if (pageSizeReady) {
            // getAccessLevel delivers its result through a callback, and writing it into
            // accessLevel recomposes the header options.
            userViewModel.getAccessLevel { accessLevel.value = it }
            clientsViewModel.getClient(clientID)
        }
    }

    // The parent ID is set before every load, so the list is this client's.
    LaunchedEffect(clientID, pageSizeReady, refreshTrigger.intValue) {
        // Because refreshTrigger.intValue is a key, each increment from done cancels and restarts
        // this effect, which repeats the same setParentID-then-loadUsers sequence.
        if (pageSizeReady) {
            viewModel.setParentID(clientID)
            viewModel.loadUsers()
        }
    }

    // Keyed on the client value itself, so the type is copied again whenever clientsViewModel
    // emits a different client.
    LaunchedEffect(client) {
        client?.let { clientType.value = it.type }
    }

    // Crossfade disposes the content of the old state, so each time loading goes true and back to
    // false, UsersListContent starts fresh and its remembered dialog state and selected option
    // reset.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("Loading users...", color = Color.Gray, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                }
            }
        } else {
            // clientType and accessLevel are passed as plain values, but refreshTrigger is passed
            // as the state object so the child can increment it.
            UsersListContent(navController, clientID, clientType.value, accessLevel.value, viewModel, refreshTrigger)
        }
    }
}

/**
 * Body of the users page: header dropdown, a lazy list of search card, rows and pagination, and
 * the three action dialogs, whose open state and targets live here.
 */
@Composable
private fun UsersListContent(
    navController: NavController,
    clientID: String,
    clientType: String,
    accessLevel: String,
    viewModel: ClientUsersViewModel,
    refreshTrigger: MutableState<Int>
) {
    // viewModel() returns the ToastViewModel held by the current ViewModelStoreOwner rather than
    // creating a new one on each recomposition.
    val toastViewModel: ToastViewModel = viewModel()
    val users by viewModel.users.collectAsState()
    // currentPage and totalPages are kept as State objects. currentPage is read only inside
    // PaginationContent, while totalPages is also read here to decide whether the bar appears.
    val currentPage = viewModel.currentPage.collectAsState()
    val totalPages = viewModel.totalPages.collectAsState()
    val noResults by viewModel.noResults.collectAsState()

    // Starts on "Users" because this is the users page; picking any option navigates through
    // navigateToClientPage.
    val selectedOption = remember { mutableStateOf("Users") }
    // Each dialog has a target and a visibility flag, and lock/unlock also has a mode; a dialog
    // shows only when its flag is true and its target (and mode) are non-null.
    val userToDelete = remember { mutableStateOf<UserModel?>(null) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val userToLockOrUnlock = remember { mutableStateOf<UserModel?>(null) }
    val lockUnlockMode = remember { mutableStateOf<LockUnlockMode?>(null) }
    val showLockUnlockDialog = remember { mutableStateOf(false) }
    val userToReset = remember { mutableStateOf<UserModel?>(null) }
    val showResetDialog = remember { mutableStateOf(false) }

    // Each action closes its dialog; a success also reloads the list.
    val done = { message: String ->
        showDeleteDialog.value = false
        showLockUnlockDialog.value = false
        showResetDialog.value = false
        toastViewModel.showToast(message, ToastType.Success)
        refreshTrigger.value += 1
    }
    // Both callbacks close all three dialogs, whichever one called them, so the same pair can be
    // passed to every view model action; failed shows an error toast and leaves refreshTrigger
    // alone.
    val failed = { message: String ->
        showDeleteDialog.value = false
        showLockUnlockDialog.value = false
        showResetDialog.value = false
        toastViewModel.showToast(message, ToastType.Error)
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // The options depend on accessLevel and clientType, so the list can change once both
        // effects have filled them.
        HeaderDropdown(
            options = getClientViewOptions(accessLevel, clientType),
            selectedOption = selectedOption.value,
            getDisplayText = { it },
            onOptionSelected = { option ->
                selectedOption.value = option
                navigateToClientPage(navController, option, clientID)
            },
            modifier = Modifier.fillMaxWidth()
        )
        // Items are in this order: the search card, then either the no-results item or one row per
        // user, then pagination only when there is more than one page.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // A new SearchCardContent wrapper is built each time this item composes, and its
            // invoke operator renders SearchCard.
            item { SearchCardContent(viewModel)() }
            // noResults takes precedence, so no user rows show while it is true, even if users
            // still holds entries.
            if (noResults) {
                item(content = UsersNoResultsItem)
            } else {
                // Rows are created by index with no key, so a row is identified by its position;
                // UserItemContent receives the whole list and all dialog states and is invoked
                // with the index.
                items(users.size) { index ->
                    UserItemContent(
                        users, navController, clientID, userToDelete, showDeleteDialog,
                        userToLockOrUnlock, lockUnlockMode, showLockUnlockDialog, userToReset, showResetDialog
                    )(index)
                }
            }
            // For example, totalPages 1 shows no bar and totalPages 3 adds the pagination item.
            if (totalPages.value > 1) {
                item { PaginationContent(viewModel, currentPage, totalPages)() }
            }
        }
    }

    // The target and mode are copied into locals so the null checks smart-cast them, and the
    // confirm lambda captures the values as they were at composition.
    val lockTarget = userToLockOrUnlock.value
    val mode = lockUnlockMode.value
    // All three must hold: the flag alone does not open the dialog if the target or mode is still
    // null.
    if (showLockUnlockDialog.value && lockTarget != null && mode != null) {
        LockUnlockModalDialog(
            visible = true,
            mode = mode,
            fullName = PublicFunctions.displayFullName(lockTarget.firstName, lockTarget.lastName),
            onDismiss = { showLockUnlockDialog.value = false },
            onConfirm = {
                if (mode == LockUnlockMode.LOCK) {
                    // The branch follows the mode captured when the dialog composed; done or
                    // failed closes the dialog when the view model finishes.
                    viewModel.lockUser(lockTarget.userID, lockTarget.firstName, done, failed)
                } else {
                    viewModel.unlockUser(lockTarget.userID, lockTarget.firstName, done, failed)
                }
            }
        )
    }

    // Same pattern as lock/unlock: the local copy lets the null check smart-cast, and the email is
    // passed along with the ID and first name.
    val resetTarget = userToReset.value
    if (showResetDialog.value && resetTarget != null) {
        ResetPasswordModalDialog(
            visible = true,
            fullName = PublicFunctions.displayFullName(resetTarget.firstName, resetTarget.lastName),
            onDismiss = { showResetDialog.value = false },
            onConfirm = { viewModel.resetPassword(resetTarget.userID, resetTarget.firstName, resetTarget.email, done, failed) }
        )
    }

    // The user's display name goes inside the quoted confirmation message, and confirming passes
    // only the user ID to deleteUser.
    val deleteTarget = userToDelete.value
    if (showDeleteDialog.value && deleteTarget != null) {
        DeleteConfirmDialog(
            visible = true,
            title = "Delete User",
            message = "Are you sure you want to delete \"${
                PublicFunctions.displayFullName(deleteTarget.firstName, deleteTarget.lastName)
            }\"?",
            onCancel = { showDeleteDialog.value = false },
            onConfirm = { viewModel.deleteUser(deleteTarget.userID, done, failed) },
            confirmText = "Delete",
            cancelText = "Cancel",
            loadingText = "Deleting..."
        )
    }

    // ToastHost renders the toasts that done and failed push into toastViewModel, and dismissing
    // one hands it back to dismissToast.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { toastViewModel.dismissToast(it) })
}

/**
 * Search card for the users list. Each pair maps a search key to its on-screen label; search and
 * clear do nothing until pageSizeReady is true.
 */
@Composable
internal fun SearchCard(viewModel: ClientUsersViewModel) {
    // totalCount sets the card title through pluralizeLabel, so the title follows each load or
    // search.
    val totalCount by viewModel.totalCount.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // searchField and searchValue are read and written directly on the view model's state, so they
    // survive this card recomposing.
    ReusableSearchCard(
        title = PublicFunctions.pluralizeLabel(totalCount, "User"),
        searchFields = listOf(
            "FirstName" to "First Name",
            "LastName" to "Last Name",
            "Email" to "Email Address"
        ),
        searchField = viewModel.searchField.value,
        onSearchFieldChange = { viewModel.searchField.value = it },
        searchValue = viewModel.searchValue.value,
        onSearchValueChange = { viewModel.searchValue.value = it },
        onSearch = { if (pageSizeReady) viewModel.searchUsers() },
        onClear = {
            viewModel.searchValue.value = ""
            if (pageSizeReady) viewModel.loadUsers()
        }
    )
}

/**
 * One user row: name, email, reset flag and dates, with the lock, reset, edit and delete buttons.
 */
@Composable
internal fun UserCard(
    user: UserModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onLockUnlock: () -> Unit,
    onResetPassword: () -> Unit
) {
    // Name, email, reset flag and dates fill the card's title and content slots, and the four
    // buttons fill its actions row.
    StandardCard(
        title = {
            Text(
                PublicFunctions.displayFullName(user.firstName, user.lastName),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        },
        content = {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(user.email, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // passwordReset goes through convertYesNoFromBool, and both dates go through
                // formatDateTime.
                Text("Reset: ${PublicFunctions.convertYesNoFromBool(user.passwordReset)}", fontSize = 14.sp)
                Text("Added: ${PublicFunctions.formatDateTime(user.dateAdded)}", fontSize = 14.sp)
                Text("Last Login: ${PublicFunctions.formatDateTime(user.lastLogin)}", fontSize = 14.sp)
            }
        },
        actions = {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The lock button's icon is built from the user, while the other three buttons use
                // the same shared lambda instances from ClientUsersSlots for every row.
                IconButton(onClick = onLockUnlock, modifier = Modifier.size(32.dp)) { UserLockIcon(user)() }
                IconButton(onClick = onResetPassword, modifier = Modifier.size(32.dp), content = ClientUsersSlots.resetPasswordIcon)
                IconButton(onClick = onEdit, modifier = Modifier.size(32.dp), content = ClientUsersSlots.editIcon)
                IconButton(onClick = onDelete, modifier = Modifier.size(32.dp), content = ClientUsersSlots.deleteIcon)
            }
        }
    )
}

/**
 * Goes to the client page a header dropdown option names; an option without a page does nothing.
 */
internal fun navigateToClientPage(navController: NavController, option: String, clientID: String) {
    // The when has no else branch, so an option string that matches none of these labels exactly
    // is ignored with no navigation.
    when (option) {
        "Tasks" -> navController.navigate(RouteBuilder.clientView(clientID))
        "Edit" -> navController.navigate(RouteBuilder.clientEdit(clientID))
        "Users" -> navController.navigate(RouteBuilder.clientUsers(clientID))
        "Notes" -> navController.navigate(RouteBuilder.clientNotes(clientID))
        "Attachments" -> navController.navigate(RouteBuilder.clientAttachments(clientID))
        "Payments" -> navController.navigate(RouteBuilder.clientPayments(clientID))
        "Contacts" -> navController.navigate(RouteBuilder.clientContacts(clientID))
        "Locations" -> navController.navigate(RouteBuilder.clientLocations(clientID))
        "Quotes" -> navController.navigate(RouteBuilder.clientQuotes(clientID))
        "Work Orders" -> navController.navigate(RouteBuilder.clientWorkOrders(clientID))
        "Phone Numbers" -> navController.navigate(RouteBuilder.clientPhones(clientID))
    }
}
