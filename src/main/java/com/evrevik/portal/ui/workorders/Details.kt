/*
 * Shows the details screen for one work order, switching between a spinner and DetailsContent on
 * the lines view model's loading flow. Two effects keyed on woID run side by side. One fetches the
 * user's access level, then points the view model at this order and loads its lines. The other
 * fetches the summary for status and type. All three strings start empty, stay empty on any
 * failure, and are passed to DetailsContent as they arrive.
 */
package com.evrevik.portal.ui.workorders

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.UserService
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.WorkOrderLinesViewModel
import kotlin.coroutines.cancellation.CancellationException

// Work order details screen: loads the access level and the work order summary,
// and shows either a loading indicator or the details.
@Composable
fun WorkOrderDetails(
    navController: NavController,
    woID: Int,
    viewModel: WorkOrderLinesViewModel
) {
    val toastViewModel: ToastViewModel = viewModel()
    // Unlike workOrderService this is not remembered, so a new service is built on every
    // recomposition. The effect keeps using the instance from the composition in which it started.
    val userService = RetrofitClient.createService(UserService::class.java)
    val workOrderService = remember {
        RetrofitClient.createService(WorkOrderService::class.java)
    }

    var accessLevel by remember {
        mutableStateOf("")
    }

    var woStatus by remember {
        mutableStateOf("")
    }

    var woType by remember {
        mutableStateOf("")
    }
    // Only the view model's loading flag drives the spinner. If the summary arrives after loading
    // turns false, DetailsContent recomposes with the new status and type.
    val loading by viewModel.loading.collectAsState()

    // Restarts whenever woID changes, cancelling the previous run. The parent ID must be set
    // before loadLines so the lines belong to this order. If getAccessLevel throws, accessLevel
    // stays "" and the lines are still loaded.
    LaunchedEffect(woID) {
        try {
            accessLevel = userService.getAccessLevel()
        } catch(e: CancellationException) {
            throw e
        } catch(_: Exception) {}
        try {
            viewModel.setParentID(woID)
            viewModel.loadLines()
        } catch(_: Exception) {}
    }

    // Runs concurrently with the effect above, so status and type may arrive before or after the
    // lines and access level.
    LaunchedEffect(woID) {
        try {
            val rsp = workOrderService.getWorkOrderSummary(woID)
            // An unsuccessful response or empty body leaves status and type as "". A null field in
            // the body also maps to "".
            if(rsp.isSuccessful) {
                rsp.body()?.let { wo ->
                    woStatus = wo.status ?: ""
                    woType = wo.type ?: ""
                }
            }
        } catch(_: Exception) {}
    }

    // Fades between the two branches whenever loading flips.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            // Loading state
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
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
                        text = "Loading work order details...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // Content state
            DetailsContent(
                navController,
                woID,
                woStatus,
                woType,
                accessLevel,
                viewModel,
                toastViewModel
            )
        }
    }
}
