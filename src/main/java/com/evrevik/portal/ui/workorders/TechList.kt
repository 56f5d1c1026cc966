/*
 * Shows the technicians on one work order and lets the user move them between an unassigned panel
 * and an assigned panel. WorkOrderTechList gives the view model the work order ID, starts the tech
 * list load and fetches the work order summary, whose status and type feed the header's view
 * options. Until the view model's loading flag clears, a spinner replaces the screen.
 * WorkOrderTechListContent then splits the view model's techs by their assigned flag and keeps a
 * separate multi-selection for each panel. The Assign and Unassign buttons send the selected user
 * IDs to the view model, and any response message it posts causes the list to reload.
 */
package com.evrevik.portal.ui.workorders

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evrevik.portal.models.TechListModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.TechList
import com.evrevik.portal.ui.shared.getWorkOrderViewOptions
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderTechListViewModel
import kotlinx.coroutines.CancellationException

@Composable
fun WorkOrderTechList(
    navController: NavController,
    woID: String,
    viewModel: WorkOrderTechListViewModel,
    userViewModel: UserViewModel
) {
    // Wrapped in remember so the service is created once while this composable stays in the
    // composition, not on every recomposition.
    val service = remember { RetrofitClient.createService(WorkOrderService::class.java) }
    val context = LocalContext.current
    // These three values start empty and are filled in by the effect below. Because they are
    // Compose state, each assignment recomposes the screen and rebuilds the header options.
    var accessLevel by remember { mutableStateOf("") }
    var woStatus by remember { mutableStateOf("") }
    var woType by remember { mutableStateOf("") }
    // When this is true, the spinner branch below replaces the content.
    val loading by viewModel.loading.collectAsState()  // loading flag from the VM

    // Keyed on woID, so the block runs again if the ID changes and is cancelled when the screen
    // leaves the composition. woID must parse as an Int, since toInt() is also called before the
    // try.
    LaunchedEffect(woID) {
        // The parent ID is set first, then the tech list is loaded with the same numeric ID.
        viewModel.setParentID(woID.toInt())
        viewModel.loadTechList(woID.toInt())

        // Any exception shows a short message. A failed call or unsuccessful response leaves status and
        // type as "", and the header options are then built from those empty values.
        try {
            // The callback writes accessLevel as Compose state, so the header options update
            // whenever the level arrives.
            userViewModel.getAccessLevel { level ->
                accessLevel = level
            }

            // A non-2xx response is not an exception here. isSuccessful is false, so status and
            // type simply stay empty.
            val response = service.getWorkOrderSummary(woID.toInt())
            if (response.isSuccessful) {
                val woData = response.body()
                woData?.let {
                    // A null status or type from the body is stored as "" rather than null.
                    woStatus = it.status ?: ""
                    woType = it.type ?: ""
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the effect still ends the coroutine. Without this, the
            // Exception catch below would swallow it and show an error toast.
            throw e
        } catch (e: Exception) {
            Toast.makeText(context, "Unable to load work order summary", Toast.LENGTH_SHORT).show()
        }
    }

    // While loading, WorkOrderTechListContent is not in the composition. When it comes back, its
    // remembered dropdown choice and both selection lists start fresh.
    if (loading) {
        // show simple loader
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    } else {
        WorkOrderTechListContent(
            navController       = navController,
            woID                = woID.toInt(),
            woStatus            = woStatus,
            woType              = woType,
            accessLevel         = accessLevel,
            viewModel           = viewModel
        )
    }
}

@Composable
fun WorkOrderTechListContent(
    navController: NavController,
    woID: Int,
    woStatus: String,
    woType: String,
    accessLevel: String,
    viewModel: WorkOrderTechListViewModel
) {
    // Until the flow emits, both panels are filtered from an empty list, so they show no techs.
    val techs       by viewModel.techs.collectAsState(initial = emptyList())
    val responseMessage by viewModel.responseMessage.collectAsState()
    // Starts on "Tech List" so the header matches the screen being shown.
    var selected by remember { mutableStateOf("Tech List") }

    // Multi-selection lists
    val assignedSelection = remember { mutableStateListOf<TechListModel>() }
    // Picks in each panel are kept apart. Assign reads only this list, and Unassign reads only
    // assignedSelection.
    val unassignedSelection = remember { mutableStateListOf<TechListModel>() }
    // Handle response messages
    if (responseMessage != null) {
        // Keyed on the message value, so each new non-null message runs once. Clearing it makes
        // responseMessage null, which drops this branch on the next recomposition. For example,
        // after an Assign the view model posts a message, this effect clears it, and loadTechList
        // fetches the updated assignments.
        LaunchedEffect(responseMessage) {
            viewModel.clearResponseMessage()
            // refresh list
            viewModel.loadTechList(woID)
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Any option not matched below maps to null and causes no navigation. Choosing "Tech List"
        // navigates to this same route again.
        HeaderDropdown(
            selected = selected,
            options = getWorkOrderViewOptions(
                accessLevel = accessLevel,
                woStatus = woStatus,
                woType = woType
            ),
            getOptionLabel = { it },
            onOptionSelected = { option ->
                selected = option
                val route = when (option) {
                    "View"            -> RouteBuilder.workOrderView(woID.toString())
                    "Edit"            -> RouteBuilder.workOrderEdit(woID.toString())
                    "Details"         -> RouteBuilder.workOrderDetails(woID.toString())
                    "Tech List" -> RouteBuilder.workOrderTechList(woID.toString())
                    "Photos"          -> RouteBuilder.workOrderPhotos(woID.toString())
                    "Scope of Work"   -> RouteBuilder.workOrderSow(woID.toString())
                    "Notes"           -> RouteBuilder.workOrderNotes(woID.toString())
                    "Attachments"     -> RouteBuilder.workOrderAttachments(woID.toString())
                    else              -> null
                }
                route?.let { navController.navigate(it) }
            },
            modifier = Modifier.fillMaxWidth()
        )

        // The panels and buttons scroll together as one column below the fixed header.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("Tech List", style = MaterialTheme.typography.titleLarge)

            // Unassigned techs panel
            Column {
                // Only techs whose assigned flag is false appear here, and the TechList in this
                // panel is handed unassignedSelection for its picks.
                Text("Unassigned Techs", fontWeight = FontWeight.Bold)
                // Pass multi-select list
                TechList(
                    techs = techs.filter { !it.assigned },
                    selectedList = unassignedSelection
                )
            }

            // Assign / Unassign buttons
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // map() hands the view model the selected techs' user IDs in a new list, so the
                // clear() on the next line cannot empty it. The button stays disabled until at
                // least one assigned tech is selected.
                Button(
                    onClick = {
                        viewModel.unassignTech(assignedSelection.map { it.userID })
                        assignedSelection.clear()
                    },
                    modifier = Modifier.padding(horizontal = 8.dp),
                    enabled = assignedSelection.isNotEmpty(),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = Color.White,
                        disabledContainerColor = AppThemes.disabled,
                        disabledContentColor = Color.Black
                    )
                ) { Text("Unassign") }

                // Mapped to user IDs before clear() for the same reason as Unassign. This button
                // acts only on techs picked in the unassigned panel.
                Button(
                    onClick = {
                        viewModel.assignTech(unassignedSelection.map { it.userID })
                        unassignedSelection.clear()
                    },
                    modifier = Modifier.padding(horizontal = 8.dp),
                    enabled = unassignedSelection.isNotEmpty(),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = Color.White,
                        disabledContainerColor = AppThemes.disabled,
                        disabledContentColor = Color.Black
                    )
                ) { Text("Assign") }
            }

            // Assigned techs panel
            Column {
                // This panel shows the complement of the unassigned filter. Each tech therefore
                // appears in exactly one panel, and after a reload it moves to the other panel
                // once its flag changes.
                Text("Assigned Techs", fontWeight = FontWeight.Bold)
                // Pass multi-select list
                TechList(
                    techs = techs.filter { it.assigned },
                    selectedList = assignedSelection
                )
            }
        }
    }
}
