/*
 * Shows the scope-of-work editor for one work order. It loads the order by id and shows a spinner
 * while the view model reports loading. After that it renders a header dropdown that moves between
 * the work order's views, and a card holding an HTML editor. Once the order arrives, its status,
 * type and SOW text are copied into local state, and a user view model supplies the access level.
 * Saving pulls the editor's current HTML out of the WebView with JavaScript and hands it to the
 * view model, whose callbacks clear the saving flag and raise a toast.
 */
package com.evrevik.portal.ui.workorders

import android.webkit.WebView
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.helpers.UserPreferences
import com.evrevik.portal.models.SowModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.UserService
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.PrimarySubmitButton
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.ui.shared.getWorkOrderViewOptions
import com.evrevik.portal.utils.HtmlTextEditor
import com.evrevik.portal.utils.decodeEscapedHtml
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel
import com.evrevik.portal.viewmodels.factories.UserViewModelFactory

/**
 * The screen's entry point for one work order. The same WorkOrderViewModel instance is passed down
 * to the content, so both read and write the same loading and work order state.
 */
@Suppress("assignedValueIsNeverRead", "unused")
@Composable
fun EditWorkOrderSow(navController: NavController, woID: Int, viewModel: WorkOrderViewModel) {
    // Collected as state so the Crossfade below switches between spinner and content whenever the
    // view model flips its loading flag.
    val loading = viewModel.loading.collectAsState()
    // Keyed on woID, so the order is fetched again only when a different id is given, not on every
    // recomposition.
    LaunchedEffect(woID) {
        viewModel.loadWorkOrder(woID)
    }

    // The lambda parameter is the current loading value: true shows the spinner, false shows the
    // editor content.
    Crossfade(targetState = loading.value) {
        if (it) {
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
                        text = "Loading work order...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
        else {
            // The content is composed only after loading is false, so its remembered fields start
            // fresh each time it comes back after a loading phase.
            WorkOrderSowContent(navController, woID, viewModel)
        }
    }
}

@Composable
private fun WorkOrderSowContent(
    navController: NavController,
    woID: Int,
    viewModel: WorkOrderViewModel
) {

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so toasts raised
    // here land in that shared instance.
    val toastViewModel: ToastViewModel = viewModel()
    val context = LocalContext.current
    // remember keeps one UserPreferences for as long as this content stays composed.
    val preferences = remember { UserPreferences(context) }
    val service = RetrofitClient.createService(UserService::class.java)
    // The factory is only used when the owner has no UserViewModel yet; otherwise the existing
    // instance is returned.
    val userViewModel: UserViewModel =
        viewModel(factory = UserViewModelFactory(service, preferences))


    val workOrderState = viewModel.workOrder.collectAsState()
    // Starts on "Scope of Work" so the dropdown shows the view the user is already on.
    val selectedOption = remember { mutableStateOf("Scope of Work") }

    // Holds an empty string until the getAccessLevel callback delivers a level, so the view
    // options are first computed with no access level.
    val accessLevel = remember { mutableStateOf("") }
    val woStatus = remember { mutableStateOf("") }
    val woType = remember { mutableStateOf("") }
    val sow = remember { mutableStateOf("") }
    // Filled in by HtmlTextEditor with its WebView; saveSow reads from it and does nothing while
    // it is still null.
    val sowWebViewRef = remember { mutableStateOf<WebView?>(null) }
    val saving = remember { mutableStateOf(false) }

    // Runs once per composition entry; any exception thrown while starting the request is
    // swallowed, which leaves the access level empty.
    LaunchedEffect(Unit) {
        try {
            userViewModel.getAccessLevel { level -> accessLevel.value = level }
        } catch (_: Exception) {
        }
    }

    // Reading the state value here makes this content recompose whenever the view model emits a
    // new work order.
    val order = workOrderState.value
    // Keyed on the order, so local fields are copied again each time a different order arrives; a
    // null order leaves the previous values in place, and a null sow becomes an empty string.
    LaunchedEffect(order) {
        if (order != null){
            woStatus.value = order.status
            woType.value = order.woType
            sow.value = order.sow ?: ""
        }
    }



    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The options are recomputed from access level, status and type on each recomposition.
        // Each label maps to a route for the same woID, an unknown label maps to null and
        // navigates nowhere, and picking "Scope of Work" navigates to this same route again.
        HeaderDropdown(
            selected = selectedOption.value,
            options = getWorkOrderViewOptions(accessLevel.value, woStatus.value, woType.value),
            label = { it },
            onSelect = { option ->
                selectedOption.value = option
                val route = when (option) {
                    "Details" -> RouteBuilder.workOrderDetails(woID.toString())
                    "Edit" -> RouteBuilder.workOrderEdit(woID.toString())
                    "View" -> RouteBuilder.workOrderView(woID.toString())
                    "Photos" -> RouteBuilder.workOrderPhotos(woID.toString())
                    "Scope of Work" -> RouteBuilder.workOrderSow(woID.toString())
                    "Tech List" -> RouteBuilder.workOrderTechList(woID.toString())
                    "Notes" -> RouteBuilder.workOrderNotes(woID.toString())
                    "Attachments" -> RouteBuilder.workOrderAttachments(woID.toString())
                    else -> null
                }
                route?.let { navController.navigate(it) }

            },
            modifier = Modifier.fillMaxWidth()
        )

        // ---------- Card ----------
        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // HtmlTextEditor gets sow.value as its content, and the footer's Save button reads
            // whatever is in the editor at click time rather than this state.
            StandardCard (
                header = {
                    Text(text = "Scope of Work")
                },
                body = {
                    HtmlTextEditor(
                        value = sow.value,
                        label = "Scope of Work",
                        placeholder = "Enter sow...",
                        webViewRef = sowWebViewRef
                    )
                },
                footer = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Setting saving to true switches the button to its loading text, and both
                        // the success and error callbacks set it back to false before showing a
                        // toast.
                        PrimarySubmitButton(
                            label = "Save",
                            loadingText = "Saving...",
                            isLoading = saving.value,
                            onClick = {
                                saving.value = true
                                // Call your safe wrapper, which uses SowModel internally
                                saveSow(
                                    sowWebView = sowWebViewRef.value,
                                    viewModel = viewModel,
                                    woID = woID,
                                    onSuccess = { message ->
                                        saving.value = false
                                        toastViewModel.showToast(message, ToastType.Success)
                                    },
                                    onError = { errorMessage ->
                                        saving.value = false
                                        toastViewModel.showToast(errorMessage, ToastType.Error)
                                    }
                                )
                            }
                        )
                    }
                }
            )
        }
    }

    // Displays the toasts raised by the save callbacks and passes dismissals back to the toast
    // view model.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = toastViewModel::dismissToast
    )
}

// Reads the editor HTML from the WebView and saves it as the work order SOW
private fun saveSow(
    sowWebView: WebView?,
    viewModel: WorkOrderViewModel,
    woID: Int,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // Asks the TinyMCE active editor inside the WebView for its current HTML.
    val js = "tinymce.activeEditor.getContent();"

    // evaluateJavascript delivers its result as a JSON-encoded value, so the string comes back
    // quoted and escaped; decodeEscapedHtml is applied to it before the model is built.
    sowWebView?.evaluateJavascript(js) { result ->
        val sowModel = SowModel(parentID = woID, sow = decodeEscapedHtml(result))
        // The success and error callbacks are passed through unchanged, so the view model decides
        // which one runs and with what message.
        viewModel.saveSow(sowModel, onSuccess, onError)
    }
}
