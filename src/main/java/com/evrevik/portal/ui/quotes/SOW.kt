/*
 * Shows the scope-of-work screen for one quote. QuoteSow asks the shared QuoteViewModel to load
 * the quote and crossfades between a spinner and the content while the view model's loading flow
 * is true. QuoteSowContent reads the loaded quote from that same view model and gets the user's
 * access level through a UserViewModel. It copies the quote status into local state, and the
 * status and access level decide the header dropdown's options and whether an edit button appears.
 * The dropdown and the edit icon navigate to other quote routes built from quoteID, and the SOW
 * text is rendered as HTML or replaced by a no-results message.
 */
package com.evrevik.portal.ui.quotes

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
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
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.UserService
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.shared.getQuoteViewOptions
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.UserViewModelFactory

@Composable
fun QuoteSow(
    navController: NavController,
    quoteID: Int,
    viewModel: QuoteViewModel
) {
    val loading by viewModel.loading.collectAsState()

    // Keyed on quoteID, so a new ID triggers a fresh load, while recomposing with the same ID does
    // not reload.
    LaunchedEffect(quoteID) {
        viewModel.loadQuote(quoteID)
    }

    // The content branch is composed only once loading is false, so the effects inside
    // QuoteSowContent start after the load finishes rather than during it.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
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
                        text = "Loading work order...",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        } else {
            // The content reads the quote from this same viewModel instance, so it must be the one
            // that loadQuote was called on above.
            QuoteSowContent(navController, quoteID, viewModel)
        }
    }
}

@Composable
private fun QuoteSowContent(
    navController: NavController,
    quoteID: Int,
    viewModel: QuoteViewModel,
) {
    val context = LocalContext.current
    // remember keeps a single UserPreferences across recompositions instead of building one each
    // time.
    val prefs = remember { UserPreferences(context) }
    val userService = RetrofitClient.createService(UserService::class.java)
    // viewModel() returns the UserViewModel already scoped to the current ViewModelStoreOwner, and
    // the factory is used only when that instance is first created.
    val userViewModel: UserViewModel = viewModel(
        factory = UserViewModelFactory(userService, prefs)
    )

    val quoteState = viewModel.quote.collectAsState()

    // Starts as the label of this screen and is overwritten with the picked option just before
    // navigating.
    val title = remember { mutableStateOf("Scope of Work") }
    // access and status begin empty, so the first options are computed from empty strings and the
    // edit icon stays hidden until the access level arrives.
    val access = remember { mutableStateOf("") }
    val status = remember { mutableStateOf("") }

    // The Unit key runs this once per entry into composition. An exception thrown by
    // getAccessLevel is swallowed, which leaves access empty and hides the admin controls. When
    // the callback sets access, the screen recomposes.
    LaunchedEffect(Unit) {
        try {
            userViewModel.getAccessLevel { level -> access.value = level }
        } catch (e: Exception) {}
    }

    val quote = quoteState.value
    // Keyed on the current quote value, so each newly emitted quote copies its status again, while
    // a null quote keeps the previous status.
    LaunchedEffect(quote) {
        quoteState.value?.let { status.value = it.status }
    }

    // The header sits outside the scrolling column, so it stays fixed while the SOW card scrolls.
    Column(modifier = Modifier.fillMaxSize()) {
        // Header Dropdown
        HeaderDropdown(
            title = title.value,
            options = getQuoteViewOptions(access.value, status.value),
            getDisplayText = { it },
            onSelect = { option ->
                title.value = option
                when (option) {
                    "Attachments" -> navController.navigate(RouteBuilder.quoteAttachments(quoteID.toString()))
                    "Details" -> navController.navigate(RouteBuilder.quoteDetails(quoteID.toString()))
                    "Edit" -> navController.navigate(RouteBuilder.quoteEdit(quoteID.toString()))
                    "Notes" -> navController.navigate(RouteBuilder.quoteNotes(quoteID.toString()))
                    "Photos" -> navController.navigate(RouteBuilder.quotePhotos(quoteID.toString()))
                    "Scope of Work" -> navController.navigate(RouteBuilder.quoteSow(quoteID.toString()))
                    "Tech List" -> navController.navigate(RouteBuilder.quoteTechList(quoteID.toString()))
                    "View" -> navController.navigate(RouteBuilder.quoteView(quoteID.toString()))
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        // Padding is applied before verticalScroll, so the scrolling region sits inside a 16dp
        // margin.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // SOW Card
            StandardCard(
                title = { 
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("SOW for Quote# $quoteID", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        // The comparison is exact and case-sensitive, so only the strings "Admin"
                        // and "Manager" reveal the edit button.
                        if (access.value == "Admin" || access.value == "Manager") {
                            // The weighted spacer takes the remaining width and pushes the edit
                            // button to the right end of the row.
                            Spacer(modifier = Modifier.weight(1f))
                            IconButton(
                                onClick = { navController.navigate(RouteBuilder.quoteEditSow(quoteID.toString())) },
                                modifier = Modifier.size(32.dp)
                            ) {
                                Icon(
                                    imageVector = Icons.Outlined.Edit,
                                    contentDescription = "Edit SOW",
                                    tint = MaterialTheme.colorScheme.primary,
                                    modifier = Modifier.size(16.dp)
                                )
                            }
                        }
                    }
                }
            ) {
                // A null quote, a null sow, and a blank sow all fall through to the else branch.
                // For example, a sow of "   " shows "No SOW defined."
                val sowContent = quoteState.value?.sow
                if (!sowContent.isNullOrBlank()) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 20.dp, end = 16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The stored SOW string is passed unchanged as HTML markup for rendering.
                        com.evrevik.portal.utils.HtmlText(html = sowContent)
                    }
                } else {
                    com.evrevik.portal.ui.components.NoResults("No SOW defined.")
                }
            }
        }
    }
}
