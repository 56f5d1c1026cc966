/*
 * Shows a quote's technicians in two lists, unassigned and assigned, and moves techs between them
 * through the view model. QuoteTechList loads the tech list, the user's access level and the quote
 * status, and shows a spinner while the view model reports loading. QuoteTechListContent draws the
 * header dropdown, both lists and the two move buttons. Each TechList gets a state list, and the
 * buttons send whatever that list holds. After each response message, the message is cleared and
 * the list is reloaded, so both lists follow the server after every assign or unassign.
 */
package com.evrevik.portal.ui.quotes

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
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.TechList
import com.evrevik.portal.ui.shared.getQuoteViewOptions
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.viewmodels.QuoteTechListViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import kotlinx.coroutines.CancellationException

@Composable
fun QuoteTechList(
    navController: NavController,
    quoteID: String,
    viewModel: QuoteTechListViewModel,
    userViewModel: UserViewModel
) {
    // remember keeps one service instance across recompositions instead of building a new one each
    // time.
    val quoteService = remember { RetrofitClient.createService(QuoteService::class.java) }
    val context = LocalContext.current
    var accessLevel by remember { mutableStateOf("") }
    var quoteStatus by remember { mutableStateOf("") }
    val loading by viewModel.loading.collectAsState()

    // Keyed on quoteID, so a new ID cancels this run and starts another, while recompositions with
    // the same ID do not rerun it.
    LaunchedEffect(quoteID) {
        viewModel.setParentID(quoteID.toInt())
        viewModel.loadTechList(quoteID.toInt())
        // Any failure here leaves accessLevel and quoteStatus at "", and the header options are
        // built from those values. An exception also shows a short message.
        try {
            // The level arrives through a callback, and writing it into state recomposes the
            // screen with the new header options.
            userViewModel.getAccessLevel { level ->
                accessLevel = level
            }
            val response = quoteService.getQuoteSummary(quoteID.toInt())
            if (response.isSuccessful) {
                // A successful response with a null body or null status still gives "".
                quoteStatus = response.body()?.status ?: ""
            }
        } catch (e: CancellationException) {
            // Rethrowing cancellation lets the effect stop when quoteID changes or the screen
            // leaves composition. Without it, the generic catch below would swallow the
            // cancellation and show the toast.
            throw e
        } catch (e: Exception) {
            Toast.makeText(context, "Unable to load quote summary", Toast.LENGTH_SHORT).show()
        }
    }

    // While loading, the content is not composed at all. Its remembered title and both pick lists
    // are dropped and start empty after every load.
    if (loading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else {
        QuoteTechListContent(navController, quoteID.toInt(), quoteStatus, accessLevel, viewModel)
    }
}

@Composable
fun QuoteTechListContent(
    navController: NavController,
    quoteID: Int,
    quoteStatus: String,
    accessLevel: String,
    viewModel: QuoteTechListViewModel
) {
    val techs by viewModel.techs.collectAsState(initial = emptyList())
    val responseMessage by viewModel.responseMessage.collectAsState()
    var title by remember { mutableStateOf("Tech List") }
    // assigned is paired with the techs whose assigned flag is true, and its entries are what the
    // < button sends. unassigned is paired with the other techs and feeds the > button.
    val assigned = remember { mutableStateListOf<TechListModel>() }
    val unassigned = remember { mutableStateListOf<TechListModel>() }

    // The effect is keyed on the message text, so it runs once for each distinct message. Clearing
    // the message ends this branch, and the reload then refreshes techs, for example after
    // assignTech reports its result.
    responseMessage?.let {
        LaunchedEffect(it) {
            viewModel.clearResponseMessage()
            viewModel.loadTechList(quoteID)
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        HeaderDropdown(
            title,
            getQuoteViewOptions(accessLevel, quoteStatus),
            { it },
            { selection ->
                title = selection
                // Labels without a route give null and no navigation, though the title still
                // changes. Choosing "Tech List" navigates to this screen's own route.
                val route = when (selection) {
                    "Photos" -> RouteBuilder.quotePhotos(quoteID.toString())
                    "Details" -> RouteBuilder.quoteDetails(quoteID.toString())
                    "Tech List" -> RouteBuilder.quoteTechList(quoteID.toString())
                    "Scope of Work" -> RouteBuilder.quoteSow(quoteID.toString())
                    "Edit" -> RouteBuilder.quoteEdit(quoteID.toString())
                    "View" -> RouteBuilder.quoteView(quoteID.toString())
                    "Notes" -> RouteBuilder.quoteNotes(quoteID.toString())
                    "Attachments" -> RouteBuilder.quoteAttachments(quoteID.toString())
                    else -> null
                }
                route?.let { navController.navigate(it) }
            },
            Modifier.fillMaxWidth()
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("Tech List", style = MaterialTheme.typography.titleLarge)

            Column {
                Text("Unassigned Techs", fontWeight = FontWeight.Bold)
                // Filtering on the assigned flag puts each tech in exactly one of the two lists.
                TechList(techs.filter { !it.assigned }, unassigned)
            }

            Row(horizontalArrangement = Arrangement.Center, modifier = Modifier.fillMaxWidth()) {
                // Sends the userIDs of every entry in assigned in one call, then clears the list
                // so the button disables until more are added. For example, two entries give one
                // unassignTech call with both IDs.
                Button(
                    onClick = {
                        viewModel.unassignTech(assigned.map { it.userID })
                        assigned.clear()
                    },
                    enabled = assigned.isNotEmpty(),
                    modifier = Modifier.padding(horizontal = 8.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = Color.White,
                        disabledContainerColor = AppThemes.disabled,
                        disabledContentColor = Color.Black
                    )
                ) { Text("<") }

                // Same as the < button, but in the other direction: it sends the unassigned
                // entries' userIDs to assignTech and then clears that list.
                Button(
                    onClick = {
                        viewModel.assignTech(unassigned.map { it.userID })
                        unassigned.clear()
                    },
                    enabled = unassigned.isNotEmpty(),
                    modifier = Modifier.padding(horizontal = 8.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = Color.White,
                        disabledContainerColor = AppThemes.disabled,
                        disabledContentColor = Color.Black
                    )
                ) { Text(">") }
            }

            Column {
                Text("Assigned Techs", fontWeight = FontWeight.Bold)
                TechList(techs.filter { it.assigned }, assigned)
            }
        }
    }
}
