package com.evrevik.portal.ui.quotes

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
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
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.UserService
import com.evrevik.portal.viewmodels.QuoteLinesViewModel
import com.evrevik.portal.viewmodels.ToastViewModel

// Shows a loading indicator while the quote lines load, then the quote details.
@Composable
fun QuoteDetails(navController: NavController, quoteID : Int, viewModel : QuoteLinesViewModel){
    val toastViewModel: ToastViewModel = viewModel()
    val userService = RetrofitClient.createService(UserService::class.java)
    val quoteService = remember { RetrofitClient.createService(QuoteService::class.java) }

    // Stays empty until the request succeeds, and remains empty if it fails.
    var accessLevel by remember { mutableStateOf("") }
    var quoteStatus by remember { mutableStateOf("") }

    val loading by viewModel.loading.collectAsState()

    // Keyed on quoteID, so this reruns when the quote changes. If getAccessLevel throws, the lines
    // are never loaded, and accessLevel stays empty.
    LaunchedEffect(quoteID) {
        try {
            accessLevel = userService.getAccessLevel()
            viewModel.setParentID(quoteID)
            viewModel.loadLines()
        } catch (_: Exception) {}
    }

    // Runs as its own effect, so the summary request proceeds alongside the access and line loads,
    // and a failure here does not stop them.
    LaunchedEffect(quoteID) {
        try {
            val response = quoteService.getQuoteSummary(quoteID)
            if (response.isSuccessful) {
                // A null status is stored as empty. A non-successful response keeps the previous
                // value.
                response.body()?.let { quoteStatus = it.status ?: "" }
            }
        } catch (_: Exception) {}
    }
    // Switches only on the view model's loading flag. The summary request is not tracked by it, so
    // DetailsContent can first show an empty status and then recompose when the status arrives.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
            Box(modifier = Modifier
                .fillMaxSize(),
                contentAlignment = Alignment.Center) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.dp
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "Loading quote details...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            DetailsContent(
                navController,
                quoteID,
                quoteStatus,
                accessLevel,
                viewModel,
                toastViewModel
            )
        }
    }
}
