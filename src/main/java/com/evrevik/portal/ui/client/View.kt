/*
 * Shows one client's detail screen. ClientView first requests the user's access level and the
 * client record, then crossfades between a spinner and ClientViewContent based on the view model's
 * loading flag. ClientViewContent copies the first loaded client into local state and builds the
 * header menu from the access level and client type. Menu choices navigate to other client routes,
 * and a pull-to-refresh list shows the details and actions. ClientActionsCard owns the delete
 * confirmation flow, which returns to the client list on success or shows an error toast. Badge,
 * ActionButton and OverlayActionButton are shared styled pieces.
 */
package com.evrevik.portal.ui.client

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.R
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.ClientsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getClientViewOptions
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import java.time.LocalDate

/**
 * Entry point for the client screen. clientID selects which record the view model loads, and
 * userViewModel supplies the access level that decides which menu options and actions appear.
 */
@Composable
fun ClientView(navController: NavController, clientID: String, viewModel: ClientsViewModel, userViewModel: UserViewModel) {
    // Starts empty and is filled by the getAccessLevel callback. Until that callback runs,
    // ClientViewContent receives an empty access level.
    val accessLevel = remember { mutableStateOf("") }
    val isLoading = viewModel.loading.collectAsState()

    // Keyed on Unit, so the fetches run once each time this composable enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        try {
            userViewModel.getAccessLevel{ result -> accessLevel.value = result }
            viewModel.getClient(clientID)
        } catch (e: Exception) {

        }
    }

    // While loading is true, from any source, the content is replaced by the spinner. Once the
    // transition ends, ClientViewContent leaves composition and its remembered fields are
    // discarded. When loading turns false again, they are rebuilt and refilled from the current
    // client.
    Crossfade(targetState = isLoading.value) { state ->
        if (state) {
            // show loading indicator
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        "Loading clients...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // accessLevel.value is read here during composition, so a late callback result
            // recomposes the content with the new level.
            ClientViewContent(navController, viewModel, accessLevel.value, clientID)
        }
    }
}

/**
 * The opt-in is required because pullRefresh and rememberPullRefreshState come from the
 * experimental material pull-refresh API.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun ClientViewContent(navController: NavController, viewModel: ClientsViewModel, accessLevel: String, clientID: String) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so toasts shown by
    // child actions and ToastHost below share one queue.
    val toastViewModel: ToastViewModel = viewModel()
    val clientResponse = viewModel.client.collectAsState()
    val noResults = viewModel.noResults.collectAsState()
    val isLoading = viewModel.loading.collectAsState()
    // Starts at "Tasks", which matches the clientView route this screen is shown under.
    val selectedHeader = remember { mutableStateOf("Tasks") }
    // Each field is local, editable copy of the client. Nullable fields from the model are stored
    // as "" so consumers never see null.
    val clientType = remember { mutableStateOf("") }
    val companyName = remember { mutableStateOf("") }
    val firstName = remember { mutableStateOf("") }
    val lastName = remember { mutableStateOf("") }
    val address1 = remember { mutableStateOf("") }
    val address2 = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val state = remember { mutableStateOf("") }
    val zip = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    val flagged = remember { mutableStateOf("") }
    // Stays null until a client is copied, so consumers must handle a missing date.
    val dateAdded = remember { mutableStateOf<LocalDate?>(null) }
    // Guards against overwriting the local copies. Only the first non-null client is applied while
    // this composable stays in composition.
    val hasClientBeenLoaded = remember { mutableStateOf(false) }
    // refreshing mirrors the shared loading flag, and a pull calls getClient for the same
    // clientID.
    val clientRefreshState = rememberPullRefreshState(refreshing = isLoading.value, onRefresh = {
        viewModel.getClient(clientID)
    })

    // Reruns whenever the emitted client object changes, but the guard below ignores every
    // emission after the first non-null one.
    LaunchedEffect(clientResponse.value) {
        val client = clientResponse.value

        if (!hasClientBeenLoaded.value && client != null) {
            hasClientBeenLoaded.value = true
            // type, address1, city, state and zip are assigned directly, while the others are
            // null-coalesced to "".
            clientType.value = client.type
            companyName.value = client.companyName ?: ""
            firstName.value = client.firstName ?: ""
            lastName.value = client.lastName ?: ""
            address1.value = client.address1
            address2.value = client.address2 ?: ""
            city.value = client.city
            state.value = client.state
            zip.value = client.zip
            email.value = client.email ?: ""
            notes.value = client.notes ?: ""
            flagged.value = client.flagged ?: ""
            // LocalDate.parse accepts only ISO yyyy-MM-dd text. Any other format throws
            // DateTimeParseException after the earlier fields have already been set.
            dateAdded.value = LocalDate.parse(client.dateAdded)
        }
    }

    // Recomputed on every recomposition. Before the client loads, type is "", so the options
    // reflect only the access level.
    val clientViewOptions = getClientViewOptions(accessLevel = accessLevel, type = clientType.value)

    Column(modifier = Modifier.fillMaxSize()) {
        // Options are plain strings used as their own labels, so each when branch must match the
        // option text exactly. A choice with no matching branch is still stored as selected but
        // navigates nowhere.
        HeaderDropdown(
            selected = selectedHeader.value,
            options = clientViewOptions,
            getOptionLabel = { it },
            onOptionSelected = { selected ->
                selectedHeader.value = selected
                when (selected) {
                    "Quotes" -> navController.navigate(RouteBuilder.clientQuotes(clientID))
                    "Phone Numbers" -> navController.navigate(RouteBuilder.clientPhones(clientID))
                    "Contacts" -> navController.navigate(RouteBuilder.clientContacts(clientID))
                    "Edit" -> navController.navigate(RouteBuilder.clientEdit(clientID))
                    "Notes" -> navController.navigate(RouteBuilder.clientNotes(clientID))
                    "Tasks" -> navController.navigate(RouteBuilder.clientView(clientID))
                    "Users" -> navController.navigate(RouteBuilder.clientUsers(clientID))
                    "Work Orders" -> navController.navigate(RouteBuilder.clientWorkOrders(clientID))
                    "Locations" -> navController.navigate(RouteBuilder.clientLocations(clientID))
                    "Attachments" -> navController.navigate(RouteBuilder.clientAttachments(clientID))
                    "Payments" -> navController.navigate(RouteBuilder.clientPayments(clientID))
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        // pullRefresh only wires the gesture to clientRefreshState. The list inside still scrolls
        // normally.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(clientRefreshState)
        ) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // When noResults is true, one placeholder item is shown. Otherwise two items
                // follow: the details, then the actions.
                if (noResults.value) {
                    item {
                        ClientViewNoResultsUI()
                    }
                } else {
                    item {
                        // MutableState holders are passed rather than their values, so the child
                        // reads current values and can write to the same state this screen owns.
                        ClientViewContentDetails(
                            companyName = companyName,
                            firstName = firstName,
                            lastName = lastName,
                            flagged = flagged,
                            clientID = clientID,
                            address1 = address1,
                            address2 = address2,
                            city = city,
                            state = state,
                            zip = zip,
                            email = email,
                            notes = notes,
                            dateAdded = dateAdded,
                        )
                    }
                    item {
                        // clientType is passed as state, so the actions see the type once the
                        // first client is copied in.
                        ClientViewContentActions(clientID = clientID, accessLevel = accessLevel, navController = navController, model = viewModel, toastViewModel = toastViewModel, clientType = clientType)
                    }
                }

            }
        }
    }
    // ToastHost is emitted after the Column in the same parent, so it draws over the screen.
    // onDismiss forwards the toast's index to the view model.
    ToastHost(toasts = toastViewModel.toasts, onDismiss = { i: Int -> toastViewModel.dismissToast(i) })
}

/**
 * Small label chip. background comes before padding in the modifier chain, so the colored rounded
 * rectangle also covers the 8dp by 4dp padding around the text.
 */
@Composable
internal fun Badge(
    text: String,
    backgroundColor: Color,
    textColor: Color,
) {
    Box(
        modifier = Modifier
            .background(backgroundColor, shape = RoundedCornerShape(4.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart
    ) {

        Text(
            text = text,
            color = textColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Wraps the client actions in a StandardCard and hosts the delete dialog. ClientActionsCardContent
 * receives the two state holders below so it can request a deletion.
 */
@Composable
internal fun ClientActionsCard(
    clientID: String,
    accessLevel: String,
    clientType: String,
    navController: NavController,
    model: ClientsViewModel,
    toastViewModel: ToastViewModel
) {
    val clientsResponse = model.client.collectAsState()
    // The dialog appears only when both states are set: this flag true and clientToDelete
    // non-null. Setting just one shows nothing.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val clientToDelete = remember { mutableStateOf<ClientsModel?>(null) }

    StandardCard {
        ClientActionsCardContent(
            navController = navController,
            clientID = clientID,
            clientType = clientType,
            accessLevel = accessLevel,
            clientsResponse = clientsResponse,
            clientToDelete = clientToDelete,
            showDeleteDialog = showDeleteDialog,
        )
    }
    // The message names the client through displayFullName with the first and last names from
    // clientToDelete.
    if (showDeleteDialog.value && clientToDelete.value != null) {
        DeleteConfirmDialog(
            isVisible = true,
            title = "Delete Item",
            message = "Are you sure you want to delete \"${
                PublicFunctions.displayFullName(
                    clientToDelete.value?.firstName,
                    clientToDelete.value?.lastName
                )
            }\"?",
            onDismiss = {
                showDeleteDialog.value = false
                clientToDelete.value = null
            },
            onConfirm = {
                clientToDelete.value?.let { client ->
                    model.deleteClient(
                        client.clientID,
                        {
                            // On success, the dialog closes and the app goes to the client list.
                            // popUpTo with inclusive removes the existing client-list entry and
                            // everything above it, and launchSingleTop prevents a duplicate list
                            // screen.
                            showDeleteDialog.value = false
                            navController.navigate(RouteBuilder.clients()) {
                                popUpTo(RouteBuilder.clients()) { inclusive = true }
                                launchSingleTop = true
                            }
                        },
                        { errorMessage ->
                            showDeleteDialog.value = false
                            // On failure, the dialog closes and the view model's message appears
                            // as an error toast, leaving the user on this screen.
                            toastViewModel.showToast(errorMessage, type = ToastType.Error)
                        }
                    )
                }
            },
            confirmButtonText = "Delete",
            dismissButtonText = "Cancel",
            loadingText = "Deleting..."
        )
    }
}

/**
 * Full-width gray outlined button with the given icon and label left-aligned, for use in action
 * lists.
 */
@Composable
internal fun ActionButton(label: String, iconRes: Int, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = Color.Gray,
        ),
        border = BorderStroke(1.dp, Color.Gray),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label doubles as the icon's content description, so screen readers announce the
            // same text that is shown.
            Icon(
                painter = painterResource(iconRes),
                contentDescription = label,
                modifier = Modifier.size(18.dp),
                tint = Color.Gray
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(label, color = Color.Gray)
        }
    }
}

/**
 * Variant used for add actions. It has a transparent container, a minimum height of 48dp, and a
 * fixed plus icon placed before the supplied icon.
 */
@Composable
internal fun OverlayActionButton(label: String, iconRes: Int, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp),
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = Color.Transparent,
            contentColor = Color.Gray
        ),
        border = BorderStroke(1.dp, Color.Gray),
        contentPadding = PaddingValues(horizontal = 16.dp)
    ) {
        // The full-width Box with CenterStart keeps the icon row at the left edge of the button
        // instead of centering it.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.CenterStart
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.fal_plus),
                    contentDescription = "Add",
                    modifier = Modifier.size(14.dp),
                    tint = Color.Gray
                )
                // size(20.dp) is applied before padding(start = 2.dp), so the icon draws in an 18
                // by 20 area, slightly offset from the plus icon.
                Icon(
                    painter = painterResource(iconRes),
                    contentDescription = label,
                    modifier = Modifier
                        .size(20.dp)
                        .padding(start = 2.dp),
                    tint = Color.Gray
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(label, color = Color.Gray)
            }
        }
    }
}
