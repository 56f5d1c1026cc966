/*
 * Shows one work order's scope-of-work text as HTML inside a card, under a dropdown that moves to
 * the order's other views. WorkOrderSow asks the shared WorkOrderViewModel to load the order and
 * fades between a spinner and the content while the model's loading value is true.
 * WorkOrderSowContent builds its own UserViewModel to fetch the user's access level and copies the
 * order's status and type into local state. Those three values go to getWorkOrderViewOptions,
 * which decides the dropdown entries, and the access level alone decides whether the edit button
 * appears.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.animation.Crossfade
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
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evrevik.portal.R
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.NoResults
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.shared.getWorkOrderViewOptions
import com.evrevik.portal.utils.HtmlText
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel

@Composable
fun WorkOrderSow(
    navController: NavController,
    woID: Int,
    viewModel: WorkOrderViewModel
) {
    // Read as Compose state, so each change of the loading flag recomposes this function and
    // retargets the Crossfade below.
    val loading by viewModel.loading.collectAsState()

    // Keyed on woID, so the load runs on first composition and again only when a different id
    // arrives, not on every recomposition.
    LaunchedEffect(woID) {
        viewModel.loadWorkOrder(woID)
    }
    // The lambda receives the state being drawn, so during a fade both branches can be on screen
    // at once.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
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
                    Text("Loading work order...", color = Color.Gray, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                }
            }
        } else {
            // The content is composed only once loading is false. If loading turns true again, the
            // content leaves composition after the fade, and its remembered state is lost: the
            // selected option, access level, status and type.
            WorkOrderSowContent(
                navController = navController,
                woID = woID,
                model = viewModel
            )
        }
    }
}
@Composable
private fun WorkOrderSowContent(
    navController: NavController,
    woID: Int,
    model: WorkOrderViewModel
) {
    val context = androidx.compose.ui.platform.LocalContext.current

    // viewModel(factory) returns the existing instance for the current ViewModelStoreOwner when
    // there is one. The factory is used only on first creation, so the service and factory built
    // on later recompositions go unused; only the preferences object is remembered.
    val userViewModel: UserViewModel = run {
        val preferences = androidx.compose.runtime.remember { com.evrevik.portal.helpers.UserPreferences(context) }
        val service = com.evrevik.portal.network.RetrofitClient.createService(com.evrevik.portal.network.UserService::class.java)
        val factory = com.evrevik.portal.viewmodels.factories.UserViewModelFactory(service, preferences)
        androidx.lifecycle.viewmodel.compose.viewModel(factory = factory)
    }

    val scrollState = rememberScrollState()

    // Collect your two values as state
    val workOrder by model.workOrder.collectAsState()
    // Until the callback fires, the options are computed with an empty access level and the edit
    // icon stays hidden.
    var accessLevel by remember { mutableStateOf("") }

    // Callback to grab the access level
    LaunchedEffect(Unit) {
        // Only exceptions thrown by the call itself land here. Anything that fails later inside
        // the callback's own work is not caught by this block.
        try {
            userViewModel.getAccessLevel { level -> accessLevel = level }
        } catch (ex: Exception) {
            // Access level stays empty on failure
        }
    }

    // Starts on this screen's own label so the dropdown shows it as current. Picking it again
    // still navigates to the scope-of-work route.
    var selectedOption by remember { mutableStateOf("Scope of Work") }

    // Provide some defaults in case workOrder is not loaded yet
    var woStatus by remember { mutableStateOf("") }
    // These copies start empty, so the first options list is built from three empty strings.
    var woType by remember { mutableStateOf("") }

    // Sync status/type whenever workOrder changes
    LaunchedEffect(workOrder) {
        workOrder?.let {
            woStatus = it.status
            woType = it.woType
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // The options list is rebuilt on every recomposition from the three state values. The
        // label lambda shows each option string as is, and onSelected maps that same string to a
        // route. A string not listed in the when, such as one added to the options function later,
        // gives null and no navigation.
        HeaderDropdown(
            selected = selectedOption,
            // Use your options function
            options = getWorkOrderViewOptions(
                accessLevel = accessLevel,
                woStatus = woStatus,
                woType = woType
            ),
            label = { it },
            onSelected = { option ->
                selectedOption = option
                val destination = when (option) {
                    "Photos" -> RouteBuilder.workOrderPhotos(woID.toString())
                    "Details" -> RouteBuilder.workOrderDetails(woID.toString())
                    "Tech List" -> RouteBuilder.workOrderTechList(woID.toString())
                    "Scope of Work" -> RouteBuilder.workOrderSow(woID.toString())
                    "Edit" -> RouteBuilder.workOrderEdit(woID.toString())
                    "View" -> RouteBuilder.workOrderView(woID.toString())
                    "Notes" -> RouteBuilder.workOrderNotes(woID.toString())
                    "Attachments" -> RouteBuilder.workOrderAttachments(woID.toString())
                    else -> null
                }
                destination?.let { navController.navigate(it) }
            },
            modifier = Modifier.fillMaxWidth()
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.Start
        ) {
            StandardCard(
                header = {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("SOW for WO# $woID", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        // Exact, case-sensitive matches. Any other level, including the empty
                        // default, hides the edit action.
                        if (accessLevel == "Admin" || accessLevel == "Manager") {
                            Spacer(Modifier.weight(1f))
                            // Opens a separate SOW editing route, which is distinct from the
                            // "Edit" entry in the dropdown.
                            IconButton(
                                onClick = {
                                    navController.navigate(RouteBuilder.workOrderEditSow(woID.toString()))
                                },
                                modifier = Modifier.size(32.dp)
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.edit),
                                    contentDescription = "Edit SOW",
                                    modifier = Modifier.size(20.dp)
                                )
                            }
                        }
                    }
                },
                content = {
                    val sow = workOrder?.sow
                    if (!sow.isNullOrBlank()) {
                        // The start and end padding are uneven: 20 dp on the left and 16 dp on the
                        // right of the rendered markup.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 20.dp, end = 16.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The sow string is passed as markup to HtmlText rather than shown as
                            // plain text.
                            HtmlText(sow)
                        }
                    } else {
                        // Reached when the order is still null, when it has no sow, or when the
                        // sow is empty or only whitespace.
                        NoResults("No SOW defined.")
                    }
                }
            )
        }
    }
}
