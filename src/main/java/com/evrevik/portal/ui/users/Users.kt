/*
 * Shows a paged, searchable list of user accounts and lets the viewer lock or unlock, reset the
 * password of, edit, delete or change the access level of each one. UsersListView waits for the
 * view model to report pageSizeReady, fetches the viewer's own access level, loads users, and
 * cross-fades between a spinner and UsersListContent on the view model's loading flag.
 * UsersListContent renders a SearchCard, one UserCard per user and a pagination row, and keeps a
 * flag and selected-user pair for each confirmation dialog. Each successful dialog action bumps a
 * refresh counter owned by UsersListView, whose effect then reloads the list, and every outcome is
 * reported as a toast.
 */
package com.evrevik.portal.ui.users

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.UserModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.AccessLevelModalDialog
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.LockUnlockModalDialog
import com.evrevik.portal.ui.components.LockUnlockMode
import com.evrevik.portal.ui.components.ResetPasswordModalDialog
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Entry composable for the screen. It owns the viewer's access level and the refresh counter, so
 * both outlive UsersListContent, which leaves composition whenever loading is true.
 */
@Composable
fun UsersListView(navController: NavController, viewModel: UserViewModel) {
    // Set asynchronously by the getAccessLevel callback. Until then it is empty, so UserCard hides
    // the delete button and the access-level dialog receives an empty current level.
    var accessLevel by remember { mutableStateOf("") } // Current Logged In Users AccessLevel
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val loading by viewModel.loading.collectAsState()
    // Counts successful dialog actions. It starts at 0, and each success adds 1, which restarts
    // the second effect below. It is passed down as MutableState<Int>, which MutableIntState
    // extends, so the content can write it with value += 1.
    var refreshTrigger = remember { mutableIntStateOf(0) }

    // Keyed on pageSizeReady, so it runs again whenever the flag changes and returns early while
    // it is false. The first real load therefore waits until the page size is known.
    LaunchedEffect(Unit, pageSizeReady) {
        if (!pageSizeReady) return@LaunchedEffect

        try {
            // The level arrives through a callback, so it can be set before or after loadUsers
            // starts. Cards recompose when it arrives because accessLevel is snapshot state.
            viewModel.getAccessLevel {
                    gotAccessLevel ->
                accessLevel = gotAccessLevel
            }
            // This is the initial load. Later loads come from the counter effect, pull-to-refresh,
            // paging or search.
            viewModel.loadUsers()
        } catch (e: Exception) {
            null
        }
    }

    // Reloads after dialog actions. The check for a value above 0 stops the first run, where the
    // counter is still 0, from repeating the load the first effect starts. For example, after two
    // successful locks the counter moves from 1 to 2, and that key change triggers exactly one
    // reload.
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady) {
        if (!pageSizeReady)  return@LaunchedEffect

        try {
            if (refreshTrigger.intValue > 0) {
                viewModel.loadUsers()
            }
        } catch (e: Exception) {
            null
        }
    }

    // Switches the whole screen on the loading flag. Because the content leaves composition while
    // loading, every value remembered inside UsersListContent, such as open dialogs and
    // selections, starts fresh when the list comes back.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    androidx.compose.material3.CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(Modifier.height(8.dp))
                    // Shown only while the view model's loading flow is true, including loads
                    // started by paging, searching and pull-to-refresh.
                    Text(
                        "Loading users...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // Hands down the counter owned here so that actions inside the content can trigger a
            // reload through the effect above.
            UsersListContent(navController, viewModel, accessLevel, refreshTrigger)
        }
    }
}

/**
 * Reads all data from the view model's flows and keeps only UI state for the four dialogs.
 * ExperimentalMaterialApi is required by the Material pull-refresh API used here.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun UsersListContent(
    navController: NavController,
    viewModel: UserViewModel,
    accessLevel: String,
    refreshTrigger: MutableState<Int>
) {
    // Obtained with viewModel(), so the instance is scoped to the current ViewModelStoreOwner
    // rather than to this composable. The same instance is returned after the content leaves and
    // re-enters composition.
    val toastViewModel: ToastViewModel = viewModel()
    val users by viewModel.users.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    val loading by viewModel.loading.collectAsState()
    // Read again here because pull-to-refresh must not load before the page size is known.
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    //region State Variables
    // Access Level
    var showAccessLevelModal by remember { mutableStateOf(false) }
    // Holds a copy of the chosen user. The access-level dialog edits this copy, not the list
    // entry, so the card keeps showing the old level until the list reloads.
    var selectedUserForAccess by remember { mutableStateOf<UserModel?>(null) }

    // Lock/Unlock
    var showModal by remember { mutableStateOf(false) }
    // Set when the lock button is pressed, from the user's accountLocked flag at that moment.
    // onConfirm reads it again to choose between lockUser and unlockUser.
    var modalMode by remember { mutableStateOf(LockUnlockMode.LOCK) }
    var selectedUser by remember { mutableStateOf<UserModel?>(null) }

    // Reset Password
    var showResetModal by remember { mutableStateOf(false) }
    var selectedUserFromReset by remember { mutableStateOf<UserModel?>(null) }

    // Delete
    var showDeleteModal by remember { mutableStateOf(false) }
    var selectedUserFromDelete by remember { mutableStateOf<UserModel?>(null) }
    //endregion

    // Pull-to-refresh state
    val pullRefreshState = rememberPullRefreshState(
        refreshing = loading,
        onRefresh = {
            if (!pageSizeReady) return@rememberPullRefreshState
            viewModel.loadUsers()
        }
    )

    // The pull-to-refresh gesture is bound to the inner Box, and its refreshing state follows
    // loading. A pull made before pageSizeReady is true is ignored.
    Column(modifier = Modifier.Companion.fillMaxSize()) {
        // Content
        Box(modifier = Modifier.Companion.fillMaxSize().pullRefresh(pullRefreshState)) {
            // Items come in a fixed order: the search card, then either the empty message or one
            // card per user, then the pager. The search card therefore scrolls away with the list.
            LazyColumn(
                modifier = Modifier.Companion.fillMaxSize()
            ) {
                item {
                    // Stays visible even when the search has no results, so the query can be
                    // changed or cleared.
                    SearchCard(viewModel)
                }

                // noResults takes priority over users. While it is true, no user cards are
                // rendered even if users still holds entries.
                if (noResults) {
                    item {
                        Text(
                            "No users found",
                            modifier = Modifier.padding(16.dp),
                            color = Color.Gray
                        )
                    }
                } else {
                    // Each card's callbacks capture that card's user. Pressing a button only
                    // records which user the dialog is for and opens it; nothing is sent until the
                    // dialog is confirmed. Edit is the exception and navigates straight away with
                    // the user's ID as a string.
                    items(users) { user ->
                        UserCard(
                            user = user,
                            onEdit = { navController.navigate(RouteBuilder.editUser(user.userID.toString())) },
                            onDelete = {
                                selectedUserFromDelete = user
                                showDeleteModal = true
                            },
                            onLockUnlock = {
                                selectedUser = user
                                modalMode = if (user.accountLocked) LockUnlockMode.UNLOCK else LockUnlockMode.LOCK
                                showModal = true
                            },
                            onResetPassword = {
                                selectedUserFromReset = user
                                showResetModal = true
                            },
                            onAccessLevelClicked = {
                                selectedUserForAccess = user
                                showAccessLevelModal = true
                            },
                            accessLevel = accessLevel
                        )
                    }
                }

                // Pagination
                if (totalPages > 1) {
                    // Shown only when there are at least two pages. currentPage is treated as
                    // 1-based: on page 1 of 3, Previous is disabled and Next enabled; on page 3 of
                    // 3 it is the reverse.
                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            TextButton(onClick = { viewModel.previousPage() }, enabled = currentPage > 1) {
                                Text("Previous")
                            }
                            Text("Page $currentPage of $totalPages", fontSize = 14.sp)
                            TextButton(onClick = { viewModel.nextPage() }, enabled = currentPage < totalPages) {
                                Text("Next")
                            }
                        }
                    }
                }
            }

            // Pull-to-refresh indicator
            PullRefreshIndicator(
                refreshing = loading,
                state = pullRefreshState,
                modifier = Modifier.Companion.align(Alignment.Companion.TopCenter)
            )

            // Access Level
            if (showAccessLevelModal && selectedUserForAccess != null) {
                // The dialog gets the viewer's own level as currentAccessLevel and the edited
                // copy's level as selectedAccessLevel. Each change replaces selectedUserForAccess
                // with a data-class copy, and onConfirm sends that copy's level. Both outcomes
                // close the dialog and clear the selection, but only success bumps the counter and
                // so reloads the list.
                AccessLevelModalDialog(
                    visible = showAccessLevelModal,
                    fullName = PublicFunctions.displayFullName(
                        selectedUserForAccess?.firstName ?: "",
                        selectedUserForAccess?.lastName ?: ""
                    ),
                    currentAccessLevel = accessLevel, // Stored accessLevel
                    selectedAccessLevel = selectedUserForAccess?.accessLevel ?: "", // Selected in dropdown
                    onAccessLevelChange = { newAccessLevel ->
                        selectedUserForAccess = selectedUserForAccess?.copy(accessLevel = newAccessLevel)
                    },
                    onDismiss = {
                        showAccessLevelModal = false
                        selectedUserForAccess = null
                    },
                    onConfirm = {
                        selectedUserForAccess?.let { user ->
                            viewModel.saveAccessLevel(
                                userID = user.userID,
                                userName = user.firstName,
                                accessLevel = user.accessLevel,
                                onComplete = { msg ->
                                    // Show success toast
                                    toastViewModel.showToast(msg, ToastType.Success)
                                    // Refresh the users list
                                    refreshTrigger.value += 1
                                    // Clear state
                                    showAccessLevelModal = false
                                    selectedUserForAccess = null
                                },
                                onError = { error ->
                                    // Show error toast
                                    toastViewModel.showToast(error, ToastType.Error)
                                    // Clear state
                                    showAccessLevelModal = false
                                    selectedUserForAccess = null
                                }
                            )
                        }
                    },
                )
            }

            // Lock/Unlock
            if (showModal && selectedUser != null) {
                // mode sets both the dialog's wording and the action taken. onConfirm branches on
                // modalMode rather than re-reading the user's flag, so the request matches what
                // the dialog showed.
                LockUnlockModalDialog(
                    visible = showModal,
                    mode = modalMode,
                    fullName = PublicFunctions.displayFullName(
                        selectedUser?.firstName ?: "",
                        selectedUser?.lastName ?: ""
                    ),
                    onDismiss = {
                        showModal = false
                        selectedUser = null
                    },
                    onConfirm = {
                        selectedUser?.let { user ->
                            if (modalMode == LockUnlockMode.LOCK) {
                                viewModel.lockUser(
                                    userID = user.userID,
                                    userName = user.firstName,
                                    onComplete = { message ->
                                        // Show success toast
                                        toastViewModel.showToast(message, ToastType.Success)
                                        // Refresh the users list
                                        refreshTrigger.value += 1
                                        // Clear state
                                        showModal = false
                                        selectedUser = null
                                    },
                                    onError = { errorMessage ->
                                        // Show error toast
                                        toastViewModel.showToast(errorMessage, ToastType.Error)
                                        // Clear state
                                        showModal = false
                                        selectedUser = null
                                    }
                                )
                            } else {
                                viewModel.unlockUser(
                                    userID = user.userID,
                                    userName = user.firstName,
                                    onComplete = { msg ->
                                        // Show success toast
                                        toastViewModel.showToast(msg, ToastType.Success)
                                        // Refresh the users list
                                        refreshTrigger.value += 1
                                        // Clear state
                                        showModal = false
                                        selectedUser = null
                                    },
                                    onError = { errorMessage ->
                                        // Show error toast
                                        toastViewModel.showToast(errorMessage, ToastType.Error)
                                        // Clear state
                                        showModal = false
                                        selectedUser = null
                                    }
                                )
                            }
                        }
                    }
                )
            }

            // Reset Password
            if (showResetModal && selectedUserFromReset != null) {
                // Sends the selected user's ID, first name and email. Success bumps the counter so
                // the list reloads; failure only shows the error and closes the dialog.
                ResetPasswordModalDialog(
                    visible = showResetModal,
                    fullName = PublicFunctions.displayFullName(
                        selectedUserFromReset?.firstName ?: "",
                        selectedUserFromReset?.lastName ?: ""
                    ),
                    onDismiss = {
                        showResetModal = false
                        selectedUserFromReset = null
                    },
                    onConfirm = {
                        selectedUserFromReset?.let { user ->
                            viewModel.resetPassword(
                                userID = user.userID,
                                fullName = user.firstName,
                                email = user.email,
                                onComplete = { message ->
                                    // Show success toast
                                    toastViewModel.showToast(message, ToastType.Success)
                                    // Refresh the users list
                                    refreshTrigger.value += 1
                                    // Clear state
                                    showResetModal = false
                                    selectedUserFromReset = null
                                },
                                onError = { errorMessage ->
                                    // Show error toast
                                    toastViewModel.showToast(errorMessage, ToastType.Error)
                                    // Clear state
                                    showResetModal = false
                                    selectedUserFromReset = null
                                }
                            )
                        }
                    }
                )
            }

            // Delete
            if (showDeleteModal && selectedUserFromDelete != null) {
                // Unlike the other dialogs, both outcomes clear only showDeleteModal and leave
                // selectedUserFromDelete set. The dialog still stays hidden because its guard
                // needs both, and the next delete press overwrites the selection. The name is
                // built from the nullable fields directly, without empty-string fallbacks.
                DeleteConfirmDialog(
                    visible = showDeleteModal,
                    title = "Delete User",
                    message = "Are you sure you want to delete \"${
                        PublicFunctions.displayFullName(
                            selectedUserFromDelete?.firstName,
                            selectedUserFromDelete?.lastName
                        )
                    }\"?",
                    onCancel = {
                        showDeleteModal = false
                        selectedUserFromDelete = null
                    },
                    onConfirm = {
                        selectedUserFromDelete?.let { user ->
                            viewModel.deleteUser(
                                userID = user.userID,
                                onComplete = { message ->
                                    // Refresh the users list
                                    refreshTrigger.value += 1
                                    // Close modal
                                    showDeleteModal = false
                                    // Show success toast
                                    toastViewModel.showToast(message, ToastType.Success)
                                },
                                onError = { errorMessage ->
                                    // Close modal
                                    showDeleteModal = false
                                    // Show error toast
                                    toastViewModel.showToast(errorMessage, ToastType.Error)
                                }
                            )
                        }
                    },
                    confirmText = "Delete",
                    cancelText = "Cancel",
                    loadingText = "Deleting..."
                )
            }
        }
    }

    // Toasts
    val toasts = toastViewModel.toasts
    // Emitted after the list Column rather than inside it, so toasts are laid out apart from the
    // scrolling content and drawn after it.
    ToastHost(
        toasts = toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

/**
 * Search header for the list. Searching or clearing leaves the list untouched until pageSizeReady
 * is true.
 */
@Composable
internal fun SearchCard(viewModel: UserViewModel) {
    val totalCount by viewModel.totalCount.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    // Each pair maps the key stored in searchField to the label shown in the picker.
    val searchFields = listOf(
        "FirstName" to "First Name",
        "LastName" to "Last Name",
        "Email" to "Email Address"
    )

    // Reads and writes the view model's searchField and searchValue directly, so the chosen field
    // and text survive this card leaving composition. isLoading is fixed at false, so the card
    // never shows its own busy state. Clear resets only the text, keeps the chosen field, and
    // reloads the unfiltered list.
    ReusableSearchCard(
        title = PublicFunctions.pluralizeLabel(totalCount, "User"),
        searchFields = searchFields,
        searchField = viewModel.searchField.value,
        onSearchFieldChange = { viewModel.searchField.value = it },
        searchValue = viewModel.searchValue.value,
        onSearchValueChange = { viewModel.searchValue.value = it },
        isLoading = false,
        onSearch = { if (pageSizeReady)  viewModel.searchUsers() else return@ReusableSearchCard },
        onClear = {
            viewModel.searchValue.value = ""
            if (pageSizeReady) { viewModel.loadUsers() }
        }
    )
}

/**
 * Shows one user and forwards each button press to its callback. accessLevel is the viewer's
 * level, not the card user's, and it only controls whether the delete button appears.
 */
@Composable
internal fun UserCard(
    user: UserModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onLockUnlock: () -> Unit,
    onResetPassword: () -> Unit,
    onAccessLevelClicked: () -> Unit,
    accessLevel: String
) {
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
                Text(
                    user.email,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Access Level: ", fontSize = 14.sp)
                    // The user's level also acts as the button that opens the access-level dialog.
                    // It is clickable for every viewer, since no accessLevel check surrounds it.
                    Text(
                        user.accessLevel,
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.clickable(onClick = onAccessLevelClicked).padding(start = 4.dp)
                    )
                }

                Row {
                    // Shows whether the account's passwordReset flag is set, as a yes/no label.
                    Text("Reset: ${PublicFunctions.convertYesNoFromBool(user.passwordReset)}", fontSize = 14.sp)
                }

                Row {
                    Text(
                        "Added: ${PublicFunctions.formatDateTime(user.dateAdded)}",
                        fontSize = 14.sp
                    )
                }

                Row {
                    Text(
                        "Last Login: ${PublicFunctions.formatDateTime(user.lastLogin)}",
                        fontSize = 14.sp
                    )
                }
            }
        },
        actions = {
            Row( modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The icon shows the action a press will offer. A locked account shows the open
                // lock, matching the UNLOCK mode UsersListContent picks for it.
                IconButton(onClick = onLockUnlock, modifier = Modifier.size(32.dp)) {
                    Icon(
                        if (user.accountLocked) Icons.Filled.LockOpen else Icons.Filled.Lock,
                        contentDescription = "Lock/Unlock",
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(18.dp)
                    )
                }

                IconButton(onClick = onResetPassword, modifier = Modifier.size(32.dp)) {
                    Icon(
                        Icons.Filled.RestartAlt,
                        contentDescription = "Reset Password",
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(18.dp)
                    )
                }

                IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) {
                    Icon(
                        Icons.Filled.Edit,
                        contentDescription = "Edit",
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(18.dp)
                    )
                }

                // This is an exact, case-sensitive match, so the button is absent while
                // accessLevel is still empty or holds any other value.
                if (accessLevel == "Admin") {
                    IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                        Icon(
                            Icons.Filled.Delete,
                            contentDescription = "Delete",
                            tint = MaterialTheme.colorScheme.error,
                            modifier = Modifier.size(18.dp)
                        )
                    }
                }
            }
        }
    )
}
