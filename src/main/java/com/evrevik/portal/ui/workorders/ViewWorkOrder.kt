/*
 * Shows one work order as a Compose screen: a fixed dropdown header for moving between the order's
 * other screens, above a scrolling body of cards built from the view model's state. On first
 * composition, and whenever the id changes, it asks the view model to load the order and the user
 * view model for the access level. Once the order arrives, its status and type are copied into
 * local state. The access level, status and type together decide which dropdown options appear.
 * Download goes through the system save picker and then back to the view model with the chosen
 * Uri, while Print hands a web page to an outside app.
 */
package com.evrevik.portal.ui.workorders

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.ClickableAddress
import com.evrevik.portal.ui.components.ClickableEmail
import com.evrevik.portal.ui.components.HeaderDropdown
import com.evrevik.portal.ui.components.HtmlView
import com.evrevik.portal.ui.components.StandardCard
import com.evrevik.portal.ui.components.toast.ToastHost
import com.evrevik.portal.ui.shared.getWorkOrderViewOptions
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.WorkOrderViewModel

import kotlin.math.abs
import kotlin.math.absoluteValue

/**
 * Entry screen for one work order; woID keys the loading effect, the dropdown routes, the PDF
 * download and the print page, so all of them follow the same order.
 */
@Composable
fun ViewWorkOrder(
    navController: NavController,
    woID: Int,
    viewModel: WorkOrderViewModel,
    userViewModel: UserViewModel
){
    val scrollState = rememberScrollState()
    // Holds the pending toasts; ToastHost at the end shows them and reports each finished id back
    // through dismissToast.
    val toastMessages by viewModel.toastMessages.collectAsState()
    // Read with .value rather than a by delegate, so workOrder is a plain local val and the
    // workOrder != null branch below can smart-cast it to non-null.
    val workOrder = viewModel.workOrder.collectAsState().value
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.errorMessage.collectAsState()
    // Dropdown label; it is set to the picked option before navigating, and it starts as "View"
    // because this screen is the View entry.
    var viewTitle by remember { mutableStateOf("View") }
    // Starts empty and is filled only when getAccessLevel calls back, so until then the dropdown
    // options are computed from an empty access level.
    var accessLevel by remember { mutableStateOf("") }
    // Status and type also start empty and are filled by the second effect once an order is
    // present; they feed getWorkOrderViewOptions.
    var woStatus by remember { mutableStateOf("") }
    var woType by remember { mutableStateOf("") }
    // Needed by downloadPdfToUri and by startActivity in the Print button.
    val context = LocalContext.current
    // Register launcher for save location
    val createPdfLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Reached only on RESULT_OK; a cancelled picker, or a result without a Uri, writes
            // nothing.
            result.data?.data?.let { uri ->
                // Save the PDF to the chosen URI
                viewModel.downloadPdfToUri(context, woID, uri)
            }
        }
    }
    // Keyed on woID, so it runs on first composition and again only if the id changes, not on
    // every recomposition.
    LaunchedEffect(woID) {
        viewModel.loadWorkOrder(woID)
        // The callback writes into remembered state, which recomposes the header with the new
        // options.
        userViewModel.getAccessLevel { accessLevel = it }
    }
    // Keyed on the collected order, so it re-runs each time a different order value arrives; if
    // the value is null, the old status and type are kept.
    LaunchedEffect(workOrder) {
        viewModel.workOrder.value?.let {
            woStatus = it.status
            woType = it.woType
        }

    }

    // The outer column keeps the header fixed, and ToastHost is emitted after it so toasts are not
    // part of the scrolling content.
    Column(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // Top navigation dropdown
        HeaderDropdown(
            value = viewTitle,
            options = getWorkOrderViewOptions(accessLevel, woStatus, woType), // get from util class
            getLabel = { it },
            onValueChange = { newValue ->
                viewTitle = newValue
                val route = when(newValue) {
                    "View" -> RouteBuilder.workOrderView("$woID")
                    "Edit" -> RouteBuilder.workOrderEdit("$woID")
                    "Details" -> RouteBuilder.workOrderDetails("$woID")
                    "Attachments" -> RouteBuilder.workOrderAttachments("$woID")
                    "Notes" -> RouteBuilder.workOrderNotes("$woID")
                    "Photos" -> RouteBuilder.workOrderPhotos("$woID")
                    "Scope of Work" -> RouteBuilder.workOrderSow("$woID")
                    "Tech List" -> RouteBuilder.workOrderTechList("$woID")
                    else -> null
                }
                route?.let { navController.navigate(it) }
            },
            modifier = Modifier.fillMaxWidth()
        )

        // Only this inner column scrolls, so the dropdown stays visible while the cards move.
        Column(modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
        ) {
            // Branch order matters: loading wins over an error, and both win over data, so a stale
            // order is hidden while loading. With no loading, no error and a null order, the body
            // stays empty.
            when {
                loading -> Text("Loading...", modifier = Modifier.padding(16.dp))
                error != null -> Text("Error: $error", modifier = Modifier.padding(16.dp))
                // Renders the buttons and then cards in a fixed order: info, client, line items,
                // payments, totals and notes. Null lines and payments are dropped. For a line,
                // price, quantity and total appear only when price is nonzero, and tax only when
                // lineTax is nonzero.
                workOrder != null -> {
                    // Right-aligns the Download and Print buttons above the cards.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // ACTION_CREATE_DOCUMENT lets the user pick where the PDF goes; the app
                        // receives only the chosen Uri, through createPdfLauncher.
                        OutlinedButton(
                            onClick = {
                                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                                    // Asks the picker for a Uri that can be opened as a stream,
                                    // which writing the PDF needs.
                                    addCategory(Intent.CATEGORY_OPENABLE)
                                    type = "application/pdf"
                                    // Suggested name only, and the user may change it; for woID 42
                                    // it ends in "Work Order 42.pdf".
                                    putExtra(Intent.EXTRA_TITLE, "Example Company Work Order $woID.pdf")
                                }
                                // The result is handled by the createPdfLauncher defined above
                                createPdfLauncher.launch(intent)
                            },
                            shape = RoundedCornerShape(4.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = AppThemes.success
                            ),
                            border = BorderStroke(1.dp, AppThemes.success)
                        ) {
                            Text("Download")
                        }
                        // A fixed 12dp gap between the two buttons.
                        Spacer(modifier = Modifier.width(12.dp))
                        // Print does not render anything in the app; it opens the print page for
                        // this woID with ACTION_VIEW in whichever app handles the link.
                        OutlinedButton(
                            onClick = {
                                val url = "https://portal.example:7228/WorkOrders/PrintWorkOrder/${woID}"
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                try {
                                    // Throws ActivityNotFoundException when no app matches the
                                    // intent, which the catch below absorbs.
                                    context.startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                    // No installed app can open the page, so the tap does nothing.
                                }
                            },
                            shape = RoundedCornerShape(4.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = AppThemes.uploadFile
                            ),
                            border = BorderStroke(1.dp, AppThemes.uploadFile)
                        ) {
                            Text("Print")
                        }
                    }
                    // Work Order Info
                    StandardCard(
                        title = { Text("Work Order Info") },
                        content = {
                            TableRowHeader()
                            TableRowData(workOrder.woID, workOrder.ticket, PublicFunctions.formatDate(workOrder.dateCompleted))
                        }
                    )
                    // Client Info
                    StandardCard(
                        title = { Text("Client Info") },
                        content = {
                            val clientName = PublicFunctions.displayClientName(workOrder.companyName, workOrder.firstName, workOrder.lastName)
                            Text(text = clientName)
                            ClickableAddress(
                                address1 = workOrder.address1,
                                address2 = workOrder.address2,
                                city = workOrder.city,
                                state = workOrder.state,
                                zip = workOrder.zip,
                                color = MaterialTheme.colorScheme.primary
                            )
                            val em = workOrder.email ?: ""
                            if (em.isNotBlank()) {
                                // A null email becomes "" first, so the link appears only for a
                                // non-blank address.
                                ClickableEmail(email = em)
                            }
                        },
                    )
                    // Line Items
                    workOrder.lines?.filterNotNull()?.forEach { line ->
                        StandardCard(
                            content = {
                                Text(text = line.description)
                                if (line.price !=0.0) Text(text = "Price: ${PublicFunctions.formatCurrency(line.price)}")
                                if (line.price != 0.0) Text(text = "Quantity: ${PublicFunctions.formatQuantity(line.quantity)}")
                                if (line.lineTax != 0.0) Text(text = "Tax: ${PublicFunctions.formatCurrency(line.lineTax)}")
                                if (line.price != 0.0) Text(text = "Total: ${PublicFunctions.formatCurrency(line.lineTotal)}")
                            },
                        )
                    }

                    //Display Payment Info
                    workOrder.payments?.filterNotNull()?.forEach { payment ->
                        StandardCard(
                            content = {
                                Text("${payment.description} on ${PublicFunctions.formatDate(payment.paymentDate)}")
                                Text(text = "Amount: ${if ((workOrder.totalPayments ?: 0.0) < 0) PublicFunctions.formatCurrency(payment.amount.absoluteValue) else PublicFunctions.formatCurrency(payment.amount) }")
                            },
                        )
                    }

                    //Display totals
                    StandardCard(
                        content = {
                            Text(text = "Sub Total: ${PublicFunctions.formatCurrency(workOrder.subTotal)}")
                            Text(text = "Tax: ${PublicFunctions.formatCurrency(workOrder.tax)}")
                            if ((workOrder.totalPayments ?: 0.0) != 0.0) {
                                // Reached only when totalPayments is non-null and nonzero, so the
                                // fallback never applies here. The sign decides the display:
                                // -150.0 shows as 150 through abs, and 150.0 is formatted as is.
                                // The payment cards above use the same sign test on totalPayments
                                // to show each amount as an absolute value.
                                val deductions = workOrder.totalPayments ?: 0.0
                                val displayPayment = if (deductions < 0) PublicFunctions.formatCurrency(abs(deductions))
                                else PublicFunctions.formatCurrency(workOrder.totalPayments)
                                Text(text = "Payments: $displayPayment")
                            }
                            Text(text = "Total: ${PublicFunctions.formatCurrency(workOrder.remainingBalance)}")
                        },
                    )
                    // Work Order Notes

                    workOrder.notes?.let { notes ->
                        if (notes.isNotBlank()) {
                            // Shown only when notes is non-null and not blank, and rendered as
                            // HTML rather than as plain text.
                            StandardCard(
                                content = {
                                    HtmlView(html = workOrder.notes)
                                }
                            )
                        }
                    }
                }

            }
        }

    }


    //Display the Toast Messages
    ToastHost(
        messages = toastMessages,
        onToastFinished = { id -> viewModel.dismissToast(id) }
    )
}

/**
 * Column labels for the info card; the weights 0.3, 0.3 and 0.4 must match TableRowData so headers
 * sit over their values.
 */
@Composable
private fun TableRowHeader() {
    // Weights split the full width among the three texts after fixed sizes are placed; with none
    // fixed, it is 30%, 30% and 40%.
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = "Invoice #",
            modifier = Modifier
                .weight(0.3f)
                .padding(8.dp),
            color = Color.Gray,
            style = MaterialTheme.typography.labelMedium
        )
        Text(
            text = "Ticket #",
            modifier = Modifier
                .weight(0.3f)
                .padding(8.dp),
            color = Color.Gray,
            style = MaterialTheme.typography.labelMedium
        )
        Text(
            text = "Date",
            modifier = Modifier
                .weight(0.4f)
                .padding(8.dp),
            color = Color.Gray,
            style = MaterialTheme.typography.labelMedium
        )
    }
    // Separates the grey labels from the data row below.
    HorizontalDivider(
        thickness = 1.dp,
        color = Color(0xFFD3D3D3)
    )
}

/**
 * Data row under TableRowHeader; each value fills the column whose weight matches its header.
 */
@Composable
private fun TableRowData(
    woId: Int,
    ticket: String?,
    dateCompleted: String?,
){
    // Data row
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The id is always present as an Int, so it needs no fallback, unlike the two text
        // columns.
        Text(
            text = woId.toString(),
            modifier = Modifier
                .weight(0.3f)
                .padding(8.dp),
            color = Color.Black,
            style = MaterialTheme.typography.bodyLarge
        )
            // A null ticket shows "N/A" so the column keeps its width and alignment.
            Text(
                text = ticket ?: "N/A",
                modifier = Modifier
                    .weight(0.3f)
                    .padding(8.dp),
                color = Color.Black,
                style = MaterialTheme.typography.bodyLarge
            )
            // Gets the wider 0.4 weight, as the Date header does; a null value shows "N/A".
            Text(
                text = dateCompleted ?: "N/A",
                modifier = Modifier
                    .weight(0.4f)
                    .padding(8.dp),
                color = Color.Black,
                style = MaterialTheme.typography.bodyLarge
            )
    }
}
