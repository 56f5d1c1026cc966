/*
 * Renders the vendor list screen as either a loading spinner or a scrolling list with a search
 * card, one card per vendor and page controls, all driven by state flows from VendorsViewModel.
 * VendorsListView starts loading once the view model reports pageSizeReady, then passes an access
 * level and a refresh counter down to VendorsListContent. Search, clear, pull-to-refresh and
 * delete all call back into the view model. A successful delete bumps the shared refresh counter
 * so the top-level effect reloads the list. Toasts report the outcome of deletes, and only the
 * "Admin" access level sees delete buttons.
 */
package com.evrevik.portal.ui.vendors

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.VendorsModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.BasicSearchCard
import com.evrevik.portal.ui.components.ClickableAddress
import com.evrevik.portal.ui.components.ClickableEmail
import com.evrevik.portal.ui.components.ClickablePhoneNumber
import com.evrevik.portal.ui.components.ClickableWebUrl
import com.evrevik.portal.ui.components.DeleteConfirmDialog
import com.evrevik.portal.ui.components.DeleteIcon
import com.evrevik.portal.ui.components.EditIcon
import com.evrevik.portal.ui.components.NoResultsMessage
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.VendorsViewModel

/**
 * UI entry point for the vendor list screen.
 * Waits for pageSizeReady before triggering the data load.
 */

@Composable
fun VendorsListView(
    navController: NavController,
    viewModel: VendorsViewModel,
    userViewModel: UserViewModel
) {
    // Starts empty, so the Admin-only delete buttons stay hidden until getAccessLevel answers
    // through its callback.
    var accessLevel by remember { mutableStateOf("") }
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()
    val isLoading by viewModel.loading.collectAsState()
    // This counter serves only as an effect key; VendorsListContent increments it after a
    // successful delete to force a full reload, including a fresh access-level fetch.
    val refreshKey = remember { mutableIntStateOf(0) }

    // Load when the page size is ready, and again whenever the refresh key changes
    LaunchedEffect(refreshKey.intValue, pageSizeReady) {
        // Both keys restart the effect, so the change of pageSizeReady from false to true triggers
        // the first load, and nothing is loaded before that.
        if (pageSizeReady) {
            // Any exception thrown synchronously by these two calls is discarded, leaving the
            // current list and access level as they were.
            try {
                userViewModel.getAccessLevel { level -> accessLevel = level }
                viewModel.loadVendors()
            } catch (_: Exception) { }
        }
    }

    // While loading is true, the content branch is swapped out for the spinner, so state
    // remembered inside VendorsListContent, such as an open delete dialog, starts fresh once
    // loading ends.
    Crossfade(targetState = isLoading) { loading ->
        if (loading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Loading vendors...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // The refresh state itself is passed, not its current value, so the child can write to
            // it and restart the effect above.
            VendorsListContent(navController, viewModel, accessLevel, refreshKey)
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// INTERNAL CONTENT
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun VendorsListContent(
    navController: NavController,
    viewModel: VendorsViewModel,
    accessLevel: String,
    refreshKey: MutableState<Int>
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the toast list
    // is not lost when this function recomposes.
    val toastViewModel: ToastViewModel = viewModel()
    val vendors by viewModel.vendors.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val noResults by viewModel.noResults.collectAsState()
    val isLoading by viewModel.loading.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // The dialog is driven by two pieces of state: whether it is open and which vendor it targets.
    var showDeleteDialog by remember { mutableStateOf(false) }
    var vendorToDelete by remember { mutableStateOf<VendorsModel?>(null) }

    // The indicator's refreshing flag follows the view model's loading flag. A pull calls
    // loadVendors directly without touching refreshKey, so the access level is not fetched again.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isLoading,
        onRefresh = {
            if (pageSizeReady) {
                viewModel.loadVendors()
            }
        }
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                item {
                    SearchCard(viewModel, navController)
                }

                // noResults takes priority: when it is set, no vendor cards are shown even if
                // vendors still holds items.
                if (noResults) {
                    item { NoResultsMessage() }
                } else {
                    // No key is supplied, so list items are identified by their position.
                    items(vendors) { vendor ->
                        VendorCard(
                            vendor = vendor,
                            onEdit = { navController.navigate(RouteBuilder.editVendor(vendor.vendorID.toString())) },
                            onDelete = {
                                vendorToDelete = vendor
                                showDeleteDialog = true
                            },
                            accessLevel = accessLevel
                        )
                    }
                }

                // The page indicator is added only when there is more than one page; with
                // totalPages of 0 or 1 the list ends after the vendors.
                if (totalPages > 1) {
                    item { PageIndicator(viewModel, currentPage, totalPages) }
                }
            }

            PullRefreshIndicator(
                refreshing = isLoading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // Both conditions are required, so clearing either one hides the dialog.
            if (showDeleteDialog && vendorToDelete != null) {
                // On success the refresh counter is bumped, which reruns the top-level
                // LaunchedEffect and reloads vendors; on error the list is left unchanged. Both
                // paths close the dialog but keep vendorToDelete set, which has no visible effect
                // because showDeleteDialog is also checked; only Cancel clears it.
                DeleteConfirmDialog(
                    showDialog = true,
                    title = "Delete Vendor",
                    message = "Are you sure you want to delete \"${vendorToDelete?.name}\"?",
                    onDismiss = {
                        showDeleteDialog = false
                        vendorToDelete = null
                    },
                    onConfirm = {
                        vendorToDelete?.let { vendor ->
                            viewModel.deleteVendor(
                                vendorID = vendor.vendorID,
                                onSuccess = { message ->
                                    refreshKey.value++
                                    showDeleteDialog = false
                                    toastViewModel.showToast(message, ToastType.Success)
                                },
                                onError = { error ->
                                    showDeleteDialog = false
                                    toastViewModel.showToast(error, ToastType.Error)
                                }
                            )
                        }
                    },
                    confirmText = "Delete",
                    dismissText = "Cancel",
                    loadingText = "Deleting..."
                )
            }
        }
    }

    // Emitted after the Column within the same parent, so toasts are drawn above the list.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { index -> toastViewModel.dismissToast(index) }
    )
}

// ─────────────────────────────────────────────────────────────────────────────
// SEARCH CARD
// ─────────────────────────────────────────────────────────────────────────────

@Composable
internal fun SearchCard(
    viewModel: VendorsViewModel,
    navController: NavController
) {
    // totalCount feeds the pluralized heading, and pageSizeReady gates the actions below.
    val totalCount by viewModel.totalCount.collectAsState()
    val pageSizeReady by viewModel.pageSizeReady.collectAsState()

    // The text field reads and writes the view model's searchValue directly. Search and Clear do
    // nothing to the data until the page size is ready; Clear empties the text first and only then
    // calls loadVendors.
    BasicSearchCard(
        heading = PublicFunctions.pluralizeLabel(totalCount, "Vendor"),
        value = viewModel.searchValue.value,
        onValueChange = { viewModel.searchValue.value = it },
        showAddButton = true,
        onSearch = { if (pageSizeReady) viewModel.searchVendors() },
        onClear = {
            viewModel.searchValue.value = ""
            if (pageSizeReady) viewModel.loadVendors()
        },
        onAdd = { navController.navigate(RouteBuilder.createVendor()) }
    )
}

// ─────────────────────────────────────────────────────────────────────────────
// VENDOR CARD
// ─────────────────────────────────────────────────────────────────────────────

@Composable
internal fun VendorCard(
    vendor: VendorsModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    accessLevel: String
) {
    // The nullable fields are copied into local vals so the isNullOrBlank checks below can
    // smart-cast them to non-null when they are passed to ClickableAddress.
    val address1 = vendor.address1
    val address2 = vendor.address2
    val city = vendor.city
    val state = vendor.state
    val zip = vendor.zip

    StandardCard(
        cardContent = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Coil loads photoUrl asynchronously, and the image is cropped to fill a 64dp
                // circle.
                Image(
                    painter = rememberAsyncImagePainter(vendor.photoUrl),
                    contentDescription = "Vendor Photo",
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )

                Spacer(modifier = Modifier.width(12.dp))

                // weight(1f) gives this column the width left after the photo and spacer, so a
                // long name is cut to one line with an ellipsis.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = vendor.name,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    // The address appears only when address1, city, state and zip are all
                    // non-blank; address2 is optional and is passed as is, even if null or blank.
                    if (
                        !address1.isNullOrBlank() &&
                        !city.isNullOrBlank() &&
                        !state.isNullOrBlank() &&
                        !zip.isNullOrBlank()
                    ) {
                        ClickableAddress(
                            address1 = address1,
                            address2 = address2,
                            city = city,
                            state = state,
                            zip = zip,
                            color = MaterialTheme.colorScheme.primary
                        )
                    }

                    Column(
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Each contact line appears only when its value is non-null and non-blank,
                        // in the order email, website, phone.
                        vendor.email?.takeIf { it.isNotBlank() }?.let {
                            ClickableEmail(it)
                        }
                        vendor.website?.takeIf { it.isNotBlank() }?.let {
                            ClickableWebUrl(it)
                        }
                        vendor.phone?.takeIf { it.isNotBlank() }?.let {
                            ClickablePhoneNumber(it)
                        }
                    }
                }
            }
        },
        actionButtons = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The edit button is shown for every access level.
                IconButton(
                    onClick = onEdit,
                    modifier = Modifier.size(32.dp)
                ) { EditIcon() }

                // This is an exact, case-sensitive match, so any other value, including the
                // initial empty string, hides the delete button.
                if (accessLevel == "Admin") {
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(
                        onClick = onDelete,
                        modifier = Modifier.size(32.dp)
                    ) { DeleteIcon() }
                }
            }
        }
    )
}
