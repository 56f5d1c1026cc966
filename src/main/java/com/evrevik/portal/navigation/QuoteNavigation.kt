/*
 * Registers the quote section's screens on a Compose navigation graph, one destination per route
 * pattern built by RouteBuilder. Each destination reads its path argument from the back stack
 * entry and gets the view models it needs through the provide helpers. It then renders its screen
 * inside MainLayout with the same NavHostController, so that screen can navigate onward. Most
 * routes carry a quote ID converted to Int, but the tech list and note edit routes pass the raw
 * string on, and the photo edit route carries a photo ID. Only the new-note route runs a side
 * effect, seeding the notes view model with its parent quote.
 */
package com.evrevik.portal.navigation

import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideQuoteAttachmentsViewModel
import com.evrevik.portal.helpers.provideQuoteLinesViewModel
import com.evrevik.portal.helpers.provideQuoteNotesViewModel
import com.evrevik.portal.helpers.provideQuotePhotosViewModel
import com.evrevik.portal.helpers.provideQuoteTechListViewModel
import com.evrevik.portal.helpers.provideQuoteViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.ui.layout.MainLayout
import com.evrevik.portal.ui.quotes.AddQuoteNote
import com.evrevik.portal.ui.quotes.EditQuote
import com.evrevik.portal.ui.quotes.EditQuoteNote
import com.evrevik.portal.ui.quotes.EditQuotePhoto
import com.evrevik.portal.ui.quotes.EditQuoteSow
import com.evrevik.portal.ui.quotes.QuoteAttachments
import com.evrevik.portal.ui.quotes.QuoteDetails
import com.evrevik.portal.ui.quotes.QuoteListView
import com.evrevik.portal.ui.quotes.QuoteNotes
import com.evrevik.portal.ui.quotes.QuotePhotos
import com.evrevik.portal.ui.quotes.QuoteSow
import com.evrevik.portal.ui.quotes.QuoteTechList
import com.evrevik.portal.ui.quotes.SortQuotePhotos
import com.evrevik.portal.ui.quotes.NewQuotePhotos
import com.evrevik.portal.ui.quotes.ViewQuote
import com.evrevik.portal.viewmodels.QuoteAttachmentsViewModel
import com.evrevik.portal.viewmodels.QuoteLinesViewModel
import com.evrevik.portal.viewmodels.QuoteNotesViewModel
import com.evrevik.portal.viewmodels.QuotePhotosViewModel
import com.evrevik.portal.viewmodels.QuoteTechListViewModel
import com.evrevik.portal.viewmodels.QuoteViewModel
import com.evrevik.portal.viewmodels.UserViewModel

/**
 * Declared as an extension on NavGraphBuilder so a NavHost builder can pull these destinations in.
 * Every destination lambda captures this navController and hands it to both MainLayout and its
 * screen.
 */
fun NavGraphBuilder.quoteRoutes(navController: NavHostController) {
    // The list route takes no path argument and is the only destination here that reads nothing
    // from the back stack entry.
    composable(RouteBuilder.quotes()) {
        val quoteViewModel: QuoteViewModel = provideQuoteViewModel()
        val userViewModel: UserViewModel = provideUserViewModel()
        MainLayout(navController) {
            QuoteListView(navController, quoteViewModel, userViewModel)
        }
    }
    // Passing the literal "{quoteID}" to the builder produces the route pattern. The name inside
    // the braces must match the key read below, otherwise getString returns null. Conversion falls
    // back to 0 when the argument is missing or not numeric: "42" gives 42 and "abc" gives 0, so
    // the screen receives 0 instead of the lookup failing.
    composable(RouteBuilder.quoteView("{quoteID}")) { backStackEntry ->
        val quoteID = backStackEntry.arguments?.getString("quoteID")?.toIntOrNull() ?: 0
        val quoteViewModel: QuoteViewModel = provideQuoteViewModel()
        val userViewModel: UserViewModel = provideUserViewModel()
        MainLayout(navController) {
            ViewQuote(navController, quoteID, quoteViewModel, userViewModel)
        }
    }
    // Uses the same Int conversion and 0 fallback as the view route. This screen gets only the
    // quote view model and no user view model.
    composable(RouteBuilder.quoteEdit("{quoteID}")) { backStackEntry ->
        val quoteID = backStackEntry.arguments?.getString("quoteID")?.toIntOrNull() ?: 0
        val quoteViewModel: QuoteViewModel = provideQuoteViewModel()
        MainLayout(navController) {
            EditQuote(navController, quoteID, quoteViewModel)
        }
    }
    // Quote lines are handled by their own view model, not the quote view model used by the view
    // and edit routes.
    composable(RouteBuilder.quoteDetails("{quoteID}")) { backStackEntry ->
        val quoteID = backStackEntry.arguments?.getString("quoteID")?.toIntOrNull() ?: 0
        val quoteLinesViewModel: QuoteLinesViewModel = provideQuoteLinesViewModel()
        MainLayout(navController) {
            QuoteDetails(navController, quoteID, quoteLinesViewModel)
        }
    }
    // Unlike its neighbours, this route keeps the ID as a String. A missing argument becomes "0",
    // but a non-numeric value such as "abc" is passed through unchanged to QuoteTechList.
    composable(RouteBuilder.quoteTechList("{quoteID}")) { backStackEntry ->
        val quoteID = backStackEntry.arguments?.getString("quoteID") ?: "0"
        val quoteTechListViewModel: QuoteTechListViewModel = provideQuoteTechListViewModel()
        val userViewModel: UserViewModel = provideUserViewModel()
        MainLayout(navController) {
            QuoteTechList(navController, quoteID, quoteTechListViewModel, userViewModel)
        }
    }
    // The scope-of-work edit and view routes share the quote view model type and the same 0
    // fallback for a bad ID.
    composable(RouteBuilder.quoteEditSow("{quoteID}")) { backStackEntry ->
        val quoteID = backStackEntry.arguments?.getString("quoteID")?.toIntOrNull() ?: 0
        val quoteViewModel: QuoteViewModel = provideQuoteViewModel()
        MainLayout(navController) {
            EditQuoteSow(navController, quoteID, quoteViewModel)
        }
    }
    composable(RouteBuilder.quoteSow("{quoteID}")) { backStackEntry ->
        val quoteID = backStackEntry.arguments?.getString("quoteID")?.toIntOrNull() ?: 0
        val quoteViewModel: QuoteViewModel = provideQuoteViewModel()
        MainLayout(navController) {
            QuoteSow(navController, quoteID, quoteViewModel)
        }
    }
    composable(RouteBuilder.quoteNotes("{quoteID}")) { backStackEntry ->
        val quoteID = backStackEntry.arguments?.getString("quoteID")?.toIntOrNull() ?: 0
        val quoteNotesViewModel: QuoteNotesViewModel = provideQuoteNotesViewModel()
        val userViewModel: UserViewModel = provideUserViewModel()
        MainLayout(navController) {
            QuoteNotes(navController, quoteID, quoteNotesViewModel, userViewModel)
        }
    }
    // The ID is parsed once and used twice: to seed the view model in the effect below and as the
    // argument to AddQuoteNote.
    composable(RouteBuilder.createQuoteNote("{quoteID}")) { backStackEntry ->
        val quoteID = backStackEntry.arguments?.getString("quoteID")?.toIntOrNull() ?: 0
        val quoteNotesViewModel: QuoteNotesViewModel = provideQuoteNotesViewModel()
        // Keyed on Unit, this effect launches once when the destination enters composition and
        // does not rerun on recomposition. It runs after the first composition, so AddQuoteNote
        // can draw once before setParentID has been applied.
        LaunchedEffect(Unit) {
            quoteNotesViewModel.setParentID(quoteID)
        }
        MainLayout(navController) {
            AddQuoteNote(navController, quoteID, quoteNotesViewModel)
        }
    }
    // This route is keyed by note ID rather than quote ID and keeps it as a String defaulting to
    // "0". EditQuoteNote takes the view model before the ID, the reverse of the argument order
    // used by the other screens.
    composable(RouteBuilder.editQuoteNote("{noteID}")) { backStackEntry ->
        val noteID = backStackEntry.arguments?.getString("noteID") ?: "0"
        val quoteNotesViewModel: QuoteNotesViewModel = provideQuoteNotesViewModel()
        MainLayout(navController) {
            EditQuoteNote(navController, quoteNotesViewModel, noteID)
        }
    }
    // Attachments follow the common pattern: a quote ID as Int, its own view model, and the user
    // view model.
    composable(RouteBuilder.quoteAttachments("{quoteID}")) { backStackEntry ->
        val quoteID = backStackEntry.arguments?.getString("quoteID")?.toIntOrNull() ?: 0
        val quoteAttachmentsViewModel: QuoteAttachmentsViewModel = provideQuoteAttachmentsViewModel()
        val userViewModel: UserViewModel = provideUserViewModel()
        MainLayout(navController) {
            QuoteAttachments(navController, quoteID, quoteAttachmentsViewModel, userViewModel)
        }
    }
    composable(RouteBuilder.quotePhotos("{quoteID}")) { backStackEntry ->
        val quoteID = backStackEntry.arguments?.getString("quoteID")?.toIntOrNull() ?: 0
        val quotePhotosViewModel: QuotePhotosViewModel = provideQuotePhotosViewModel()
        val userViewModel: UserViewModel = provideUserViewModel()
        MainLayout(navController) {
            QuotePhotos(navController, quoteID, quotePhotosViewModel, userViewModel)
        }
    }
    // New and existing photo screens both obtain a QuotePhotosViewModel and a UserViewModel
    // through the same provider calls.
    composable(RouteBuilder.quoteNewPhotos("{quoteID}")) { backStackEntry ->
        val quoteID = backStackEntry.arguments?.getString("quoteID")?.toIntOrNull() ?: 0
        val quotePhotosViewModel: QuotePhotosViewModel = provideQuotePhotosViewModel()
        val userViewModel: UserViewModel = provideUserViewModel()
        MainLayout(navController) {
            NewQuotePhotos(navController, quoteID, quotePhotosViewModel, userViewModel)
        }
    }
    // Keyed by photo ID with the same fallback to 0. No user view model is supplied to this
    // screen.
    composable(RouteBuilder.editQuotePhoto("{photoID}")) { backStackEntry ->
        val photoID = backStackEntry.arguments?.getString("photoID")?.toIntOrNull() ?: 0
        // Get the photo view model using our provider
        val quotePhotosViewModel: QuotePhotosViewModel = provideQuotePhotosViewModel()

        MainLayout(navController) {
            EditQuotePhoto(navController, photoID, quotePhotosViewModel)
        }
    }
    // The sorting screen takes the quote ID, not a photo ID, with the same Int conversion and 0
    // fallback as the other photo routes.
    composable(RouteBuilder.quoteSortPhotos("{quoteID}")) { backStackEntry ->
        val quoteID = backStackEntry.arguments?.getString("quoteID")?.toIntOrNull() ?: 0
        // Get the photo view model using our provider
        val quotePhotosViewModel: QuotePhotosViewModel = provideQuotePhotosViewModel()
        // Get the user view model
        val userViewModel: UserViewModel = provideUserViewModel()

        MainLayout(navController) {
            SortQuotePhotos(navController, quoteID, quotePhotosViewModel, userViewModel)
        }
    }
}
