/*
 * Shows a spinner while a quote loads, then a form for editing that quote's scope of work as HTML,
 * with a header dropdown for moving to the quote's other screens. EditQuoteSow starts the load and
 * switches on the view model's loading flag. QuoteSowContent copies the loaded quote's status and
 * scope text into local state and fetches the user's access level, and the dropdown's options
 * depend on both. On Save, saveSow reads the editor's HTML out of the WebView, wraps it in a
 * SowModel and passes it to QuoteViewModel.saveSow. The success or error callback then clears the
 * saving flag and shows a toast.
 */
package com.evrevik.portal.ui.quotes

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.evrevik.portal.ui.shared.getQuoteViewOptions
import com.evrevik.portal.utils.HtmlTextEditor
import com.evrevik.portal.utils.decodeEscapedHtml
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.ToastViewModel
import com.evrevik.portal.viewmodels.UserViewModel
import com.evrevik.portal.viewmodels.factories.UserViewModelFactory

@Composable
fun EditQuoteSow(
    navController: NavController,
    quoteID: Int,
    viewModel: QuoteViewModel
) {
    val loading by viewModel.loading.collectAsState()

    // Keyed on quoteID, so the load runs once per quote rather than on every recomposition, and
    // runs again if the screen is reused for a different id.
    LaunchedEffect(quoteID) {
        viewModel.loadQuote(quoteID)
    }

    // QuoteSowContent leaves the composition while loading is true, so its remembered state
    // (selected tab, saving flag, editor reference) starts fresh each time loading ends.
    Crossfade(targetState = loading) { isLoading ->
        if (isLoading) {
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
        } else {
            QuoteSowContent(
                navController = navController,
                quoteID = quoteID,
                viewModel = viewModel
            )
        }
    }
}

/**
 * Builds the form around the quote held in viewModel; the quote itself is loaded by EditQuoteSow
 * before this is shown.
 */
@Composable
private fun QuoteSowContent(
    navController: NavController,
    quoteID: Int,
    viewModel: QuoteViewModel
) {
    val toastViewModel: ToastViewModel = viewModel()
    val context = LocalContext.current
    val userPrefs = remember { UserPreferences(context) }
    // The service and factory are rebuilt on each recomposition, but viewModel(factory) only uses
    // the factory when no UserViewModel exists yet for the current owner.
    val service = RetrofitClient.createService(UserService::class.java)
    val userViewModelFactory = UserViewModelFactory(service, userPrefs)
    val userViewModel: UserViewModel = viewModel(factory = userViewModelFactory)

    val quote by viewModel.quote.collectAsState()

    // Starts on this screen's own entry so the dropdown shows it as selected.
    var selectedTab by remember { mutableStateOf("Scope of Work") }
    // Stays empty until the getAccessLevel callback fires, so the first dropdown options are
    // computed from empty strings.
    var accessLevel by remember { mutableStateOf("") }
    var quoteStatus by remember { mutableStateOf("") }
    var sow by remember { mutableStateOf("") }
    val sowWebViewRef = remember { mutableStateOf<WebView?>(null) }
    var saving by remember { mutableStateOf(false) }

    // Request access level
    LaunchedEffect(Unit) {
        // Any exception thrown by the call is caught and dropped, leaving accessLevel at its empty
        // default.
        try{userViewModel.getAccessLevel { level -> accessLevel = level }}catch (e: Exception) {}
    }

    // Runs again on each new quote value. A null quote leaves the previous status and text in
    // place, and a null sow becomes "".
    LaunchedEffect(quote) {
        quote?.let { q ->
            quoteStatus = q.status
            sow = q.sow.orEmpty()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        // Header dropdown with access-level filtered options
        val quoteViewOptions = getQuoteViewOptions(accessLevel, quoteStatus)
        // Selecting an option sets selectedTab first, then navigates; choosing "Scope of Work"
        // navigates to this same route again, and any label not listed maps to null and navigates
        // nowhere.
        HeaderDropdown(
            selectedTab = selectedTab,
            tabs = quoteViewOptions,
            getTabLabel = { it },
            onTabSelected = { option ->
                selectedTab = option
                val route = when (option) {
                    "Details" -> RouteBuilder.quoteDetails(quoteID.toString())
                    "Scope of Work" -> RouteBuilder.quoteSow(quoteID.toString())
                    "Tech List" -> RouteBuilder.quoteTechList(quoteID.toString())
                    "Photos" -> RouteBuilder.quotePhotos(quoteID.toString())
                    "Notes" -> RouteBuilder.quoteNotes(quoteID.toString())
                    "Attachments" -> RouteBuilder.quoteAttachments(quoteID.toString())
                    "Edit" -> RouteBuilder.quoteEdit(quoteID.toString())
                    "View" -> RouteBuilder.quoteView(quoteID.toString())
                    else -> null
                }
                route?.let { navController.navigate(it) }
            },
            modifier = Modifier.fillMaxWidth()
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            StandardCard(
                topContent = {},
                content = {
                    HtmlTextEditor(
                        value = sow,
                        label = "Scope of Work",
                        placeholder = "Enter sow...",
                        webViewRef = sowWebViewRef
                    )
                },
                bottomContent = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically) {

                        PrimarySubmitButton(
                            submitButtonIsSaving = saving,
                            submitSaving = "Saving...",
                            submitIdle = "Save",
                            onClick = {
                                saving = true
                                saveSow(
                                    sowWebView = sowWebViewRef.value,
                                    viewModel = viewModel,
                                    quoteID = quoteID,
                                    onSuccess = { successMessage ->
                                        saving = false
                                        toastViewModel.showToast(successMessage, ToastType.Success)
                                    },
                                    onError = { errorMessage ->
                                        saving = false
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

    // Emitted after the Column, so inside the Crossfade's box the toasts are drawn above the form.
    ToastHost(
        toasts = toastViewModel.toasts,
        onDismiss = { id -> toastViewModel.dismissToast(id) }
    )
}

// Reads the current HTML from the TinyMCE editor in the WebView and saves it
private fun saveSow(
    sowWebView: android.webkit.WebView?,
    viewModel: QuoteViewModel,
    quoteID: Int,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // Nothing is read or saved while the reference is still null. evaluateJavascript delivers the
    // script's result as a JSON-encoded value, so an editor holding <p>Hi</p> comes back as a
    // quoted string with escaped characters, which decodeEscapedHtml turns back into markup.
    sowWebView?.evaluateJavascript("tinymce.activeEditor.getContent();") { sowContent ->
        val cleanValue = decodeEscapedHtml(sowContent)
        // The quote id is sent as parentID, tying the saved scope of work to this quote.
        val model = SowModel(parentID = quoteID, sow = cleanValue)

        viewModel.saveSow(
            model = model,
            onSuccess = onSuccess,
            onError = onError
        )
    }
}
