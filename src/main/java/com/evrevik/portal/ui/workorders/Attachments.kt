/*
 * Composable screen that fetches a work order's summary and the user's access level, then passes
 * them, with the shared view model and folder state, to the attachments content. A LaunchedEffect
 * keyed on the order id does the fetch, and any failure becomes an error toast while the screen
 * still renders. The view model's loading flow drives a Crossfade between a centered spinner and
 * the content. The remembered subdirectory survives while the content is out of composition.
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
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.ui.components.toast.ToastType
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderAttachmentsViewModel
import kotlin.coroutines.cancellation.CancellationException

// Work order attachments screen: loads the order summary and shows either a loading
// indicator or the attachment content.
@Composable
fun WorkOrderAttachments(
    navController: NavController,
    woID: Int,
    viewModel: WorkOrderAttachmentsViewModel,
    userViewModel: UserViewModel
) {
    // remember keeps one service instance across recompositions instead of building a new one each
    // time.
    val service = remember { RetrofitClient.createService(WorkOrderService::class.java) }
    // Unlike status and type, accessLevel is not cleared when woID changes. It is only overwritten
    // when the getAccessLevel callback fires, and stays empty until then.
    var accessLevel by remember { mutableStateOf("") }
    var woStatus by remember { mutableStateOf("") }
    var woType by remember { mutableStateOf("") }
    // The same owner as the content's, so its ToastHost shows a failed summary.
    val toastViewModel: ToastViewModel = viewModel()
    // collectAsState turns the view model's StateFlow into Compose state, so each change to
    // loading recomposes the Crossfade below.
    val loading by viewModel.loading.collectAsState()
    // The open folder, kept here because the content below leaves composition while it loads.
    val subdirectory = remember { mutableStateOf("") }

    // Keyed on woID, so the fetch reruns when the work order changes; the remembered fields are
    // cleared first so no previous order's values remain.
    LaunchedEffect(woID) {
        woStatus = ""
        woType = ""
        // A failed summary is reported as an error toast; the attachments are still shown.
        try {
            // The level comes back through a callback that writes the remembered state, so it does
            // not depend on the summary call's result.
            userViewModel.getAccessLevel { value -> accessLevel = value }
            val response = service.getWorkOrderSummary(woID)
            if (response.isSuccessful) {
                val summary = response.body()
                if (summary != null) {
                    // A null status or type becomes an empty string, the same value the effect set
                    // before the fetch, so the content never receives null.
                    woStatus = summary.status ?: ""
                    woType = summary.type ?: ""
                } else {
                    toastViewModel.showToast("Could not load the work order summary.", ToastType.Error)
                }
            } else {
                toastViewModel.showToast("Could not load the work order summary.", ToastType.Error)
            }
        } catch (e: CancellationException) {
            // Rethrowing lets the effect cancel when woID changes or the screen leaves. Without
            // this, the generic catch below would swallow the cancellation and show a false error
            // toast.
            throw e
        } catch (_: Exception) {
            toastViewModel.showToast("Could not load the work order summary.", ToastType.Error)
        }
    }

    // Only one branch is composed at a time once the fade ends, so the content is disposed
    // whenever loading turns true.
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
                    Text(
                        text = "Loading work order attachments...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // The MutableState itself is passed, not its value, so the content can both read and
            // change the open folder.
            WorkOrderAttachmentsContent(
                navController,
                woID,
                woStatus,
                woType,
                accessLevel,
                viewModel,
                subdirectory
            )
        }
    }
}
