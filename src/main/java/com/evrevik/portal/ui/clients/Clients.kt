/*
 * Shows a paged, searchable list of clients from ClientsViewModel flows, with pull-to-refresh, a
 * delete confirmation and a dialog that moves a client to an employee. ClientsListView waits for
 * pageSizeReady, asks UserViewModel for the access level, loads clients, and switches between a
 * spinner and ClientsListContent on the view model's loading flow. ClientsListContent holds the
 * dialog state, meaning the selected clients, the move form fields and the error strings, and
 * hands these states down to each list row. A successful delete or move increments the shared
 * refreshTrigger, which restarts the loading effect in ClientsListView. Every loadClients and
 * searchClients call made here first checks pageSizeReady. The move runs through field validation
 * in the confirm callback, then moveClient, which builds a MoveClientModel for the view model.
 */
package com.evrevik.portal.ui.clients

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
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
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.ClientsModel
import com.evrevik.portal.models.MoveClientModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.ClickableAddress
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.DeleteIcon
import com.evrevik.portal.ui.components.EditIcon
import com.evrevik.portal.ui.components.FormTextField
import com.evrevik.portal.ui.components.PaginationControls
import com.evrevik.portal.ui.components.PhoneRow
import com.evrevik.portal.ui.components.ReusableSearchCard
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.ViewIcon
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.workorders.NotesIcon
import com.evrevik.portal.utils.validateDate
import com.evrevik.portal.utils.validateRequiredField
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel

// Composable function to display a list of clients
@Composable
fun ClientsListView(
    navController: NavController,
    viewModel: ClientsViewModel,
    userViewModel: UserViewModel
) {
    // State variables for access level, pagination, and more
    val accessLevel = remember { mutableStateOf("") }
    // pageSizeReady gates every load in this screen: the effect below does nothing while it is
    // false, and because it is one of the effect's keys, the effect runs again when it turns true.
    val pageSizeReady = viewModel.pageSizeReady.collectAsState()
    // While loading is true, the Crossfade replaces the whole content, including the search card
    // and both dialogs, with the spinner. refreshTrigger is remembered here, above the Crossfade,
    // so its count can outlive the content that is swapped out.
    val loading = viewModel.loading.collectAsState()

    // Refresh trigger state
    val refreshTrigger = remember { mutableIntStateOf(0) }

    // Load clients when the page size is ready or a refresh is triggered
    LaunchedEffect(refreshTrigger.intValue, pageSizeReady.value) {
        // The effect restarts whenever either key changes. For example, a successful delete raises
        // refreshTrigger from 0 to 1, the effect runs again, and the clients are reloaded from the
        // current view model settings.
        if (pageSizeReady.value) {
            // Any exception thrown by either call is caught and ignored, so the effect just ends
            // and the list keeps whatever it already shows.
            try {
                // The access level comes back through a callback and is stored in accessLevel,
                // which is then passed down as a plain string. Downstream, "Admin" shows the move
                // and delete buttons, and "Client" hides the add button on the search card.
                userViewModel.getAccessLevel {
                    accessLevel.value = it
                }
                viewModel.loadClients()
            } catch (e: Exception) {
                // Do Nothing
            }
        }
    }

    // UI to show loading indicator or list of clients
    Crossfade(targetState = loading.value) { isLoading ->
        if (isLoading) {
            // Show loading indicator while data is being fetched
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The spinner and its caption are stacked and centred in the full-size Box, so
                // they appear in the middle of the screen whenever loading is true.
                Column(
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
            // accessLevel is passed as its current value, so the content recomposes when the
            // callback updates it. refreshTrigger is passed as the state object itself, so the
            // dialogs below can increment it.
            ClientsListContent( // Show clients
                navController = navController,
                viewModel = viewModel,
                accessLevel = accessLevel.value,
                refreshTrigger = refreshTrigger
            )
        }
    }
}

// Composable function to display the client list content
@Composable
private fun ClientsListContent(
    navController: NavController,
    viewModel: ClientsViewModel,
    accessLevel: String,
    refreshTrigger: MutableState<Int>
) {
    // ViewModel for toast notifications
    val toastViewModel: ToastViewModel = viewModel()

    // Collect state from the viewModel
    val clients by viewModel.clients.collectAsState()
    // currentPage and totalPages feed the pagination item at the end of the list. totalPages also
    // decides whether that item is shown at all.
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    // noResults is checked before clients, so when it is true the "no clients" message replaces
    // every row, even if clients still holds entries.
    val noResults by viewModel.noResults.collectAsState()
    // The same loading flow drives the parent Crossfade and the pull-refresh indicator below.
    val isLoading by viewModel.loading.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // Remember the move client form fields
    val firstName = remember { mutableStateOf("") }
    val lastName = remember { mutableStateOf("") }
    val dob = remember { mutableStateOf("") }

    // State for the move client dialog
    val showMoveClientDialog = remember { mutableStateOf(false) }
    // Each row sets selectedClient through the currentClient setter. The move dialog is composed
    // only while it is non-null and the show flag is true.
    var selectedClient by remember { mutableStateOf<ClientsModel?>(null) }

    // Show delete client dialog
    val showDeleteClientDialog = remember { mutableStateOf(false) }
    // The delete target is passed to each row as a state object, so the row can set it directly.
    // onDismiss of the delete dialog resets it to null.
    val selectedClientDel = remember { mutableStateOf<ClientsModel?>(null) }

    // Validation error states
    var firstNameError by remember { mutableStateOf<String?>(null) }
    var lastNameError by remember { mutableStateOf<String?>(null) }
    var dateOfBirthError by remember { mutableStateOf<String?>(null) }

    // Pull-to-refresh reloads the clients
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isLoading,
        onRefresh = {
            if (pageSizeReady) {
                // A pull reloads the clients directly, without touching refreshTrigger. If the
                // page size is not ready, the pull does nothing, and since refreshing follows
                // isLoading, the indicator does not stay up.
                viewModel.loadClients()
            }
        }
    )
    // Layout the client list UI
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start
    ) {
        // The Box holds both the list and the indicator. The pullRefresh modifier on it receives
        // the overscroll from the LazyColumn inside, so the pull gesture starts from the top of
        // the list.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                // The search card is the first lazy item, so it scrolls away together with the
                // rows instead of staying fixed above them.
                item {
                    SearchCard(
                        viewModel = viewModel,
                        entityType = accessLevel,
                        navController = navController
                    )
                }

                // Show no results message
                if (noResults) {
                    item { NoClientsMessage() }
                } else { // Show the list of clients
                    // Each row gets the shared dialog states and setters rather than callbacks, so
                    // choosing a client to move or delete happens inside ClientListItem.
                    items(clients) { client ->
                        ClientListItem(
                            client = client,
                            accessLevel = accessLevel,
                            navController = navController,
                            selectedClientDel = selectedClientDel,
                            showDeleteClientDialog = showDeleteClientDialog,
                            currentClient = { selectedClient = it },
                            dob = dob,
                            firstName = firstName,
                            lastName = lastName,
                            showDialog = showMoveClientDialog
                        )
                    }
                }
                // Pagination controls
                if (totalPages > 1) {
                    // The pagination item appears only for more than one page; with totalPages 1
                    // or 0, no controls are shown. The view model is passed in so the controls can
                    // change pages through it.
                    item {
                        PaginationControls(viewModel, currentPage, totalPages)
                    }
                }
            }

            // Pull-to-refresh indicator
            PullRefreshIndicator(
                refreshing = isLoading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }

        // Dialogs Section

        // Show delete confirmation dialog
        if (showDeleteClientDialog.value && selectedClientDel.value != null) {
            // The safe calls are needed even though the if checked for null, because
            // selectedClientDel.value is a state property that Kotlin cannot smart-cast. The
            // client name comes from displayClientName with the company name and the first and
            // last names.
            val message = "Are you sure you want to delete \"" +
                    PublicFunctions.displayClientName(
                        selectedClientDel.value?.companyName,
                        selectedClientDel.value?.firstName,
                        selectedClientDel.value?.lastName
                    ) + "\"?"
            // show is always true here because the surrounding if already decides visibility.
            // Inside onSuccess, the lambda's message parameter is the text the delete call
            // reports, and it shadows the outer confirmation text. A success closes the dialog,
            // raises refreshTrigger to reload, and shows that text as a success toast; an error
            // closes the dialog and shows an error toast.
            DeleteConfirmDialog( // Show delete confirmation dialog
                show = true,
                title = "Delete Item",
                message = message,
                onDismiss = { // Hide delete dialog
                    showDeleteClientDialog.value = false
                    selectedClientDel.value = null
                },
                onConfirm = { // Delete the client
                    selectedClientDel.value?.let { client ->
                        viewModel.deleteClient(
                            clientID = client.clientID,
                            onSuccess = { message ->
                                // Trigger refresh
                                refreshTrigger.value++

                                // Close modal
                                showDeleteClientDialog.value = false

                                // Show toast with API message
                                toastViewModel.showToast(message, ToastType.Success)
                            },
                            onError = { errorMessage ->
                                // Close modal
                                showDeleteClientDialog.value = false

                                // Show error toast
                                toastViewModel.showToast(errorMessage, ToastType.Error)
                            }
                        )
                    }
                },
                confirmText = "Delete",
                dismissText = "Cancel",
                loadingText = "Deleting..."
            )
        }

        // Show move client dialog
        if (showMoveClientDialog.value && selectedClient != null) {
            // onConfirm runs all three validations before deciding, so every failing field gets
            // its error in the same press. Each result is found by its key, and its errorMessage
            // is stored in the matching error state. The move starts only when all three results
            // are valid. On success it raises refreshTrigger, closes the dialog and navigates to
            // the employees route; on error it closes the dialog and shows an error toast.
            MoveClientDialog(
                show = showMoveClientDialog.value,
                title = PublicFunctions.displayClientName(
                    selectedClient?.companyName,
                    selectedClient?.firstName,
                    selectedClient?.lastName
                ),
                firstName = firstName.value,
                lastName = lastName.value,
                birthdate = dob.value,
                onFirstNameChange = {
                    firstName.value = it
                },
                onLastNameChange = {
                    lastName.value = it
                },
                onBirthdateChange = {
                    dob.value = it
                },
                onDismiss = { showMoveClientDialog.value = false },
                onConfirm = {
                    val validationResults = listOf(
                        "firstName" to validateRequiredField(firstName.value, "First name is required"),
                        "lastName" to validateRequiredField(lastName.value, "Last name is required"),
                        "birthDate" to validateDate(dob.value, "Birthdate is required")
                    )

                    // Update error states
                    firstNameError = validationResults.find { it.first == "firstName" }?.second?.errorMessage
                    lastNameError = validationResults.find { it.first == "lastName" }?.second?.errorMessage
                    dateOfBirthError = validationResults.find { it.first == "birthDate" }?.second?.errorMessage

                    val isValid = validationResults.all { it.second.isValid }

                    if (isValid) {
                        // The names and the birthdate come from the form fields. Validation above
                        // has already required all three form fields.
                        selectedClient?.let { client ->
                            moveClient(
                                viewModel = viewModel,
                                clientID = client.clientID,
                                companyName = client.companyName ?: "",
                                firstName = firstName.value,
                                lastName = lastName.value,
                                birthdate = dob.value,
                                onSuccess = { message ->
                                    // Trigger refresh
                                    refreshTrigger.value++

                                    // Close modal
                                    showMoveClientDialog.value = false
                                    navController.navigate(RouteBuilder.employees()) {
                                        // popUpTo with inclusive removes any employees entry
                                        // already on the back stack, together with the entries
                                        // above it, before the new one is pushed. If no such entry
                                        // exists, nothing is popped.
                                        popUpTo(RouteBuilder.employees()) { inclusive = true }
                                        // launchSingleTop keeps a second copy of the employees
                                        // destination from being stacked on top of one that is
                                        // already at the top.
                                        launchSingleTop = true
                                    }
                                },
                                onError = { errorMessage ->
                                    // Close modal
                                    showMoveClientDialog.value = false
                                    // Show error toast
                                    toastViewModel.showToast(errorMessage, ToastType.Error)
                                }
                            )
                        }
                    }
                }, // dialog buttons/actions
                onClose = {
                    // reset fields when dialog closes
                    firstName.value = ""
                    lastName.value = ""
                    dob.value = ""
                    firstNameError = null
                    lastNameError = null
                    dateOfBirthError = null
                },
                firstNameError = firstNameError,
                lastNameError = lastNameError,
                birthdateError = dateOfBirthError

            )
        }
    }
    // Show toasts globally
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { toastViewModel.dismissToast(it) }
    )
}

// Composable function to display the search card for clients
@Composable
internal fun SearchCard(
    viewModel: ClientsViewModel,
    entityType: String,
    navController: NavController
) {
    // totalCount is turned into the card's heading through pluralizeLabel, combined with the word
    // "Client".
    val totalCount by viewModel.totalCount.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // In each pair, the first value is the field key stored in viewModel.searchField and the
    // second is the label shown to the user.
    val searchOptions = listOf(
        "CompanyName" to "Company Name",
        "FirstName" to "First Name",
        "LastName" to "Last Name",
        "Email" to "Email Address",
        "PeopleID" to "Account #"
    )

    // The selected field and the search text are read from, and written straight back to, the view
    // model's state values, so they survive changes to this composable. The entityType parameter
    // holds the access level, and the add button is hidden only when it equals "Client". Reset
    // clears the search text but keeps the chosen field, then reloads if the page size is ready.
    ReusableSearchCard(
        entityType = PublicFunctions.pluralizeLabel(totalCount, "Client"),
        searchOptions = searchOptions,
        selectedField = viewModel.searchField.value,
        onFieldChange = { viewModel.searchField.value = it },
        searchValue = viewModel.searchValue.value,
        onSearchValueChange = { viewModel.searchValue.value = it },
        showAddEntity = entityType != "Client",
        onSearch = { if (pageSizeReady) viewModel.searchClients() },
        onReset = {
            viewModel.searchValue.value = ""
            if (pageSizeReady) viewModel.loadClients()
        },
        onAddEntity = { navController.navigate(RouteBuilder.createClient()) }
    )
}

// Composable function to display a single client card
@Composable
internal fun ClientCard(
    client: ClientsModel,
    accessLevel: String,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onViewClient: () -> Unit,
    onViewNotes: () -> Unit,
    onViewAttachments: () -> Unit,
    onViewLocations: () -> Unit,
    onViewContacts: () -> Unit,
    onViewPhones: () -> Unit,
    onNewWorkOrder: () -> Unit,
    onNewQuote: () -> Unit,
    onNewUser: () -> Unit,
    onMoveClient: () -> Unit
) {
    // The card fills StandardCard's three slots: title with the display name, body with the ID,
    // address and phones, and buttons with the action row.
    StandardCard(
        title = {
            Text(
                PublicFunctions.displayClientName(
                    client.companyName,
                    client.firstName,
                    client.lastName
                ),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(4.dp)
            )
        },
        body = {
            Column(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
            ) {
                // Client ID Row
                Row {
                    // The "Client ID: " label is drawn in gray through a SpanStyle, and the ID
                    // itself is appended in the default text color, all in one Text.
                    Text(
                        buildAnnotatedString {
                            withStyle(SpanStyle(color = Color.Gray)) { append("Client ID: ") }
                            append(client.clientID)
                        },
                        fontSize = 14.sp
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))

                // Address Row
                Row(
                    modifier = Modifier.padding(vertical = 2.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        "Address:",
                        color = Color.Gray,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(end = 6.dp)
                    )
                    // The address parts are passed separately, and ClickableAddress decides how to
                    // combine and show them.
                    ClickableAddress(
                        address1 = client.address1,
                        address2 = client.address2,
                        city = client.city,
                        state = client.state,
                        zip = client.zip
                    )
                }

                Spacer(modifier = Modifier.height(4.dp))

                // Phones Section
                client.phones?.takeIf { it.isNotEmpty() }?.let { phones ->
                    Column {
                        // First phone
                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "Phones:",
                                color = Color.Gray,
                                fontSize = 14.sp
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            // The first phone shares a row with the "Phones:" label. The whole
                            // phone section, including its trailing spacer, is skipped when phones
                            // is null or empty.
                            PhoneRow(phones.first())
                        }

                        // Other phones (indented to align under first phone)
                        if (phones.size > 1) {
                            // The remaining phones get one row each, indented 60.dp so they line
                            // up under the first phone. For example, three phones give one
                            // labelled row and two indented rows.
                            phones.drop(1).forEach { phone ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(start = 60.dp, top = 2.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    PhoneRow(phone)
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                }
            }
        },
        buttons = {
            // Menu Button with WorkOrder/Quote/User options
            val menuExpanded = remember { mutableStateOf(false) }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The Box anchors the DropdownMenu to the more-options button. menuExpanded is
                // remembered for each card and is handed to ClientCardMenu together with the three
                // create callbacks.
                Box(contentAlignment = Alignment.TopStart) {
                    IconButton(onClick = { menuExpanded.value = true }, modifier = Modifier.size(32.dp)) {
                        MoreOptionsIcon()
                    }

                    DropdownMenu(
                        expanded = menuExpanded.value,
                        onDismissRequest = { menuExpanded.value = false }
                    ) {
                        ClientCardMenu(onNewWorkOrder, onNewQuote, onNewUser, menuExpanded)
                    }
                }

                // Move Button (Admin only)
                if (accessLevel == "Admin") {
                    // The move button is shown only when accessLevel is exactly "Admin", a
                    // case-sensitive string comparison.
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .padding(end = 4.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        IconButton(
                            onClick = { onMoveClient() },
                            modifier = Modifier.fillMaxSize()
                        ) {
                            MoveIcon()
                        }
                    }
                }

                // Other buttons
                IconButton(onClick = onViewAttachments, modifier = Modifier.size(32.dp)) { AttachmentsIcon() }
                IconButton(onClick = onViewLocations, modifier = Modifier.size(32.dp)) { LocationsIcon() }
                IconButton(onClick = onViewNotes, modifier = Modifier.size(32.dp)) { NotesIcon() }
                IconButton(onClick = onViewClient, modifier = Modifier.size(32.dp)) { ViewIcon() }

                // A client whose type is "Business" gets the contacts button. Any other type,
                // including null, gets the phones button instead.
                if (client.type == "Business") {
                    IconButton(onClick = { onViewContacts() }, modifier = Modifier.size(32.dp)) { ContactsIcon() }
                } else {
                    IconButton(onClick = { onViewPhones() }, modifier = Modifier.size(32.dp)) { PhonesIcon() }
                }

                IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) { EditIcon() }

                // Delete, like move, needs an access level of exactly "Admin".
                if (accessLevel == "Admin") {
                    IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) { DeleteIcon() }
                }
            }
        }
    )
}

// Composable function to display the "Move Client" dialog
@Composable
private fun MoveClientDialog(
    show: Boolean,
    title: String,
    firstName: String,
    lastName: String,
    birthdate: String,
    onFirstNameChange: (String) -> Unit,
    onLastNameChange: (String) -> Unit,
    onBirthdateChange: (String) -> Unit,
    onDismiss : () -> Unit,
    onConfirm : () -> Unit,
    onClose : () -> Unit = {},
    firstNameError: String? = null,
    lastNameError: String? = null,
    birthdateError: String? = null,
    confirmText: String = "Yes",
    dismissText: String = "No",
    loadingText: String = "Moving..."
) {
    // isLoading belongs to this dialog. Because it is remembered here, it starts out false again
    // each time the dialog enters composition.
    val isLoading = remember { mutableStateOf(false) } // loading state
    // Counts the confirm presses. The error values a press leads to reach this dialog only on the
    // next composition, so the check below runs then, keyed on the press and the errors.
    val confirmPresses = remember { mutableIntStateOf(0) }
    // Example: a press with an empty first name sets isLoading to true, raises confirmPresses from
    // 0 to 1, and calls onConfirm, which sets firstNameError. On the next composition this effect
    // runs for the new keys, sees the error and clears isLoading. A second press with the same
    // error changes no error value, but confirmPresses becomes 2, so the effect still runs and
    // enables the button again.
    LaunchedEffect(confirmPresses.intValue, firstNameError, lastNameError, birthdateError) {
        // If inputs invalid, stop loading
        if (firstNameError != null || lastNameError != null || birthdateError != null) {
            isLoading.value = false
        }
    }

    // The caller already composes this dialog only while show is true. The check still lets the
    // dialog hide itself if it is called with false.
    if (show) {
        // A back press or a tap outside the dialog calls onDismiss alone. Only the dismiss button
        // also runs onClose, which clears the fields and errors.
        Dialog(onDismissRequest = onDismiss) {
            // Rectangular dialog container
            Column(
                modifier = Modifier
                    .width(320.dp)
                    .background(Color.White, shape = RoundedCornerShape(8.dp)) // rectangular with rounded corners
                    .padding(20.dp),
                verticalArrangement = Arrangement.Center
            ) {
                // The heading puts the client's display name, passed in as title, inside
                // parentheses.
                Text(
                    text = "Move ($title) to Employee?",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(24.dp))

                // Input fields
                FormTextField(
                    value = firstName,
                    onValueChange = onFirstNameChange,
                    label = "First Name*",
                    readOnly = false,
                    toggleVisibility = {},
                    errorMessage = firstNameError
                )
                Spacer(modifier = Modifier.height(16.dp))
                // Each field sends its edits to the caller's state and shows its error text when
                // that text is non-null. toggleVisibility is a no-op because none of these fields
                // hides its input.
                FormTextField(
                    value = lastName,
                    onValueChange = onLastNameChange,
                    label = "Last Name*",
                    readOnly = false,
                    toggleVisibility = {},
                    errorMessage =  lastNameError
                )
                Spacer(modifier = Modifier.height(16.dp))
                FormTextField(
                    value = birthdate,
                    onValueChange = onBirthdateChange,
                    label = "Date of Birth*",
                    readOnly = false,
                    toggleVisibility = {},
                    errorMessage = birthdateError
                )

                Spacer(modifier = Modifier.height(24.dp))

                // Dialog buttons
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onClose runs before onDismiss, so the form is cleared before the dialog is
                    // hidden. The button is disabled while a move is in progress.
                    OutlinedButton(
                        onClick = {
                            onClose()
                            onDismiss()
                        },
                        modifier = Modifier.padding(end = 8.dp),
                        enabled = !isLoading.value
                    ) {
                        // This fully qualified Text is the same material3 Text imported above.
                        androidx.compose.material3.Text(text = dismissText, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }

                    // The confirm button disables itself before calling onConfirm. It is enabled
                    // again only by the error check above, or when the dialog leaves composition
                    // after the move succeeds or fails.
                    Button(
                        onClick = {
                            isLoading.value = true // start loading
                            confirmPresses.intValue++
                            onConfirm()
                        },
                        enabled = !isLoading.value
                    ) {
                        // While loading, the confirm button shows a small white spinner next to
                        // loadingText. Otherwise it shows confirmText.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            if (isLoading.value) {
                                CircularProgressIndicator(
                                    modifier = Modifier
                                        .size(20.dp)
                                        .padding(end = 8.dp),
                                    strokeWidth = 2.dp,
                                    color = Color.White
                                )
                                androidx.compose.material3.Text(text = loadingText)
                            } else {
                                androidx.compose.material3.Text(text = confirmText)
                            }
                        }
                    }
                }
            }
        }
    }
}

// Helper function to move a client to an employee
private fun moveClient(
    viewModel: ClientsViewModel,
    clientID: String,
    companyName: String,
    firstName: String,
    lastName: String,
    birthdate: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // Every request built here has isEmployee set to true, so this helper only moves a client to
    // an employee and never the other way.
    viewModel.moveClient(
        model = MoveClientModel(
            clientID = clientID,
            companyName = companyName,
            firstName = firstName,
            lastName = lastName,
            isEmployee = true,
            birthdate = birthdate
        ),
        onSuccess = onSuccess,
        onError = onError
    )
}
