/*
 * Shows one quote on a Compose screen. It asks the quote view model to load the quote by ID,
 * collects the view model's quote, loading, error and toast flows as state, and picks a body: a
 * loading line, an error line or the quote itself. A header dropdown navigates to the quote's
 * other screens, with options built from the user's access level and the quote's status. The quote
 * body offers two buttons, one to save a PDF through the system document picker and one to open a
 * print page in another app. Below them come cards for the quote header, client, line items,
 * totals and notes, and a toast host follows the column.
 */
package com.evrevik.portal.ui.quotes

import android.app.Activity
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
import com.evrevik.portal.ui.shared.getQuoteViewOptions
import com.evrevik.portal.ui.theme.AppThemes
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.UserViewModel

@Composable
fun ViewQuote(navController: NavController, quoteID: Int, viewModel: QuoteViewModel, userViewModel: UserViewModel) {
    val scrollState = rememberScrollState()
    val toastMessages by viewModel.toastMessages.collectAsState()
    // The quote is read into a local val once per composition, so the `quote != null` branch below
    // can smart-cast it to non-null.
    val quote = viewModel.quote.collectAsState().value
    // Loading and error stay as State objects and are read through `.value` inside the `when`, so
    // a change to either recomposes the body.
    val loading = viewModel.loading.collectAsState()
    val errorMessage = viewModel.errorMessage.collectAsState()

    // Starts as "View" because this is the view screen, and it serves as the dropdown title. It is
    // set before each navigation, so the title shows the picked option.
    var selectedOption by remember { mutableStateOf("View") }
    // Stays an empty string until the `getAccessLevel` callback fires. Until then, the dropdown
    // options are computed with an empty access level.
    var accessLevel by remember { mutableStateOf("") }
    // Filled from the loaded quote by the effect keyed on `quote`, and passed with the access
    // level to build the dropdown options.
    val quoteStatus = remember { mutableStateOf("") }

    val context = LocalContext.current

    // Launcher for file saving
    val filePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The launcher runs this on RESULT_OK only, and only when the result carries a URI.
            // Cancelling the picker, or a result with no data, starts no download.
            result.data?.data?.let { uri ->
                viewModel.downloadPdfToUri(context, quoteID, uri)
            }
        }
    }

    // Keyed on quoteID, so loading and the access-level lookup run once per ID and not on every
    // recomposition.
    LaunchedEffect(quoteID) {
        viewModel.loadQuote(quoteID)
        // The callback writes Compose state, so the dropdown options recompose when the access
        // level arrives.
        userViewModel.getAccessLevel { accessLevel = it }
    }

    // Reruns whenever the view model emits a different quote object. A null quote leaves the last
    // status in place.
    LaunchedEffect(quote) {
        viewModel.quote.value?.let { quoteStatus.value = it.status }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // An option with no matching branch below only changes the title and does not navigate.
        HeaderDropdown(
            title = selectedOption,
            options = getQuoteViewOptions(accessLevel, quoteStatus.value),
            optionToString = { it },
            onOptionSelected = { option ->
                selectedOption = option
                when (option) {
                    "Edit" -> navController.navigate(RouteBuilder.quoteEdit(quoteID.toString()))
                    "View" -> navController.navigate(RouteBuilder.quoteView(quoteID.toString()))
                    "Details" -> navController.navigate(RouteBuilder.quoteDetails(quoteID.toString()))
                    "Tech List" -> navController.navigate(RouteBuilder.quoteTechList(quoteID.toString()))
                    "Scope of Work" -> navController.navigate(RouteBuilder.quoteSow(quoteID.toString()))
                    "Photos" -> navController.navigate(RouteBuilder.quotePhotos(quoteID.toString()))
                    "Attachments" -> navController.navigate(RouteBuilder.quoteAttachments(quoteID.toString()))
                    "Notes" -> navController.navigate(RouteBuilder.quoteNotes(quoteID.toString()))
                }
            },
            modifier = Modifier.fillMaxWidth()
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            // Branch order sets priority: loading beats error, and error beats the quote. For
            // example, loading true with an error message set shows "Loading...". When nothing is
            // loading, there is no error and the quote is null, the column stays empty.
            when {
                loading.value -> {
                    Text(
                        text = "Loading...",
                        modifier = Modifier.padding(16.dp)
                    )
                }
                errorMessage.value != null -> {
                    Text(
                        text = "Error: ${errorMessage.value}",
                        modifier = Modifier.padding(16.dp)
                    )
                }
                quote != null -> {
                    // Button row to choose save location and open iframe
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Builds an ACTION_CREATE_DOCUMENT intent and sends it through
                        // filePickerLauncher. The chosen URI comes back to the launcher callback,
                        // which starts the PDF download.
                        OutlinedButton(
                            onClick = {
                                val intent = android.content.Intent(
                                    android.content.Intent.ACTION_CREATE_DOCUMENT
                                ).apply {
                                    // CATEGORY_OPENABLE asks for a URI that can be opened as a
                                    // stream, and the PDF MIME type limits the picker to that kind
                                    // of document.
                                    addCategory(android.content.Intent.CATEGORY_OPENABLE)
                                    type = "application/pdf"
                                    // Suggests a file name built from the screen's quoteID, so ID
                                    // 42 gives a name ending in "Quote 42.pdf". The user can still
                                    // change it.
                                    putExtra(
                                        android.content.Intent.EXTRA_TITLE,
                                        "Example Corp Quote $quoteID.pdf"
                                    )
                                }
                                filePickerLauncher.launch(intent)
                            },
                            shape = RoundedCornerShape(4.dp),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = AppThemes.success),
                            border = BorderStroke(1.dp, AppThemes.success),
                        ) {
                            Text(
                                text = "Choose Where to Save",
                                color = AppThemes.success
                            )
                        }

                        Spacer(modifier = Modifier.width(12.dp))

                        // Opens a fixed web address ending in the screen's quoteID parameter, not
                        // quote.quoteID, in whatever app handles ACTION_VIEW.
                        OutlinedButton(
                            onClick = {
                                val url = "https://portal.example:7228/Quotes/PrintQuote/$quoteID"
                                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                                try {
                                    context.startActivity(intent)
                                } catch (e: android.content.ActivityNotFoundException) {
                                    // No installed app can open the page, so the tap does nothing.
                                }
                            },
                            shape = RoundedCornerShape(4.dp),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = AppThemes.uploadFile),
                            border = BorderStroke(1.dp, AppThemes.uploadFile),
                        ) {
                            Text(
                                text = "Open Iframe",
                                color = AppThemes.uploadFile
                            )
                        }
                    }

                    StandardCard(
                        header = { Text("Quote") }
                    ) {
                        // Header and data rows use the same 0.3/0.3/0.4 weights, so their three
                        // columns line up.
                        TableRowHeader()
                        TableRowData(
                            quoteID = quote.quoteID,
                            ticket = quote.ticket,
                            dateAdded = PublicFunctions.formatDate(quote.dateAdded)
                        )
                    }

                    StandardCard(
                        header = { Text("Client") }
                    ) {
                        // The client name comes from the company name and the two personal names,
                        // combined by the helper.
                        Text(PublicFunctions.displayClientName(quote.companyName, quote.firstName, quote.lastName))
                        ClickableAddress(
                            address1 = quote.address1,
                            address2 = quote.address2,
                            city = quote.city,
                            state = quote.state,
                            zip = quote.zip,
                            color = MaterialTheme.colorScheme.primary
                        )
                        // A null email counts as empty, so the email link appears only for a
                        // non-blank address.
                        val email = quote.email ?: ""
                        if(email.isNotBlank()) {
                            ClickableEmail(email)
                        }
                    }

                    // A null lines list draws no line cards. Each line gets its own card, in list
                    // order.
                    quote.lines?.forEach { line ->
                        StandardCard {
                            Text(line.description)
                            // Price, quantity and total all depend on the price being non-zero,
                            // while tax depends only on lineTax. For example, a line with price
                            // 0.0 and lineTax 5.0 shows its description and tax only.
                            if(line.price != 0.0) {
                                Text("Price: ${PublicFunctions.formatCurrency(line.price)}")
                            }
                            if(line.price != 0.0) {
                                Text("Quantity: ${PublicFunctions.formatQuantity(line.quantity)}")
                            }
                            if(line.lineTax != 0.0) {
                                Text("Tax: ${PublicFunctions.formatCurrency(line.lineTax)}")
                            }
                            if(line.price != 0.0) {
                                Text("Total: ${PublicFunctions.formatCurrency(line.lineTotal)}")
                            }
                        }
                    }

                    // This card is always drawn. Its values come from the quote's own subTotal,
                    // tax and quoteTotal fields, not from sums of the line cards above.
                    StandardCard {
                        Text("Sub Total: ${PublicFunctions.formatCurrency(quote.subTotal)}")
                        Text("Tax: ${PublicFunctions.formatCurrency(quote.tax)}")
                        Text("Total: ${PublicFunctions.formatCurrency(quote.quoteTotal)}")
                    }

                    // The notes card appears only when notes are neither null nor blank. When it
                    // appears, its content is rendered as HTML.
                    quote.notes?.let { notes ->
                        if (notes.isNotBlank()) {
                            StandardCard {
                                HtmlView(html = quote.notes)
                            }
                        }
                    }
                }
            }
        }
    }
    // Composed after the column, outside the loading and error branches, so toasts still show
    // while loading or after an error. Dismissing a toast hands it back to the view model.
    ToastHost(
        messages = toastMessages,
        onDismiss = { viewModel.dismissToast(it) }
    )
}

/**
 * Draws the gray column labels with weights that sum to 1.0, so together they fill the row, with a
 * light divider underneath.
 */
@Composable
private fun TableRowHeader() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        Text(
            text = "Quote #",
            modifier = Modifier
                .weight(0.3f)
                .padding(8.dp),
            color = Color.Gray,
            style = MaterialTheme.typography.labelMedium,
        )
        Text(
            text = "Ticket #",
            modifier = Modifier
                .weight(0.3f)
                .padding(8.dp),
            color = Color.Gray,
            style = MaterialTheme.typography.labelMedium,
        )
        Text(
            text = "Date",
            modifier = Modifier
                .weight(0.4f)
                .padding(8.dp),
            color = Color.Gray,
            style = MaterialTheme.typography.labelMedium,
        )
    }
    HorizontalDivider(
        thickness = 1.dp,
        color = Color(0xFFD3D3D3)
    )
}

/**
 * Draws the values under TableRowHeader's labels with the same weights. A null ticket or date
 * shows "N/A", and the date arrives already formatted by the caller.
 */
@Composable
private fun TableRowData(
    quoteID: Int,
    ticket: String?,
    dateAdded: String?
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        Text(
            text = quoteID.toString(),
            modifier = Modifier
                .weight(0.3f)
                .padding(8.dp),
            color = Color.Black,
            style = MaterialTheme.typography.bodyLarge,
        )
        Text(
            text = ticket ?: "N/A",
            modifier = Modifier
                .weight(0.3f)
                .padding(8.dp),
            color = Color.Black,
            style = MaterialTheme.typography.bodyLarge,
        )
        Text(
            text = dateAdded ?: "N/A",
            modifier = Modifier
                .weight(0.4f)
                .padding(8.dp),
            color = Color.Black,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
