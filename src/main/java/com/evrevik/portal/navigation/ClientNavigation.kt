/*
 * Registers the client section's screens on a Navigation Compose graph. Each destination pairs a
 * route pattern, built by passing literal placeholders such as "{clientID}" to RouteBuilder, with
 * content that reads those placeholders back from the back stack entry, gets its view models from
 * the provide helpers, and draws its screen inside MainLayout. The single NavHostController passed
 * in is handed to the layout and to every screen, so any navigation these screens start goes
 * through one back stack. Nothing here navigates by itself; it only declares where each pattern
 * leads.
 */
package com.evrevik.portal.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.evrevik.portal.helpers.provideClientAttachmentsViewModel
import com.evrevik.portal.helpers.provideClientNoteViewModel
import com.evrevik.portal.helpers.provideClientPhonesViewModel
import com.evrevik.portal.helpers.provideClientUserViewModel
import com.evrevik.portal.helpers.provideClientViewModel
import com.evrevik.portal.helpers.provideContactsViewModel
import com.evrevik.portal.helpers.provideLocationsViewModel
import com.evrevik.portal.helpers.providePaymentsViewModel
import com.evrevik.portal.helpers.provideQuoteViewModel
import com.evrevik.portal.helpers.provideUserViewModel
import com.evrevik.portal.helpers.provideWorkOrderViewModel
import com.evrevik.portal.ui.client.AddClientContact
import com.evrevik.portal.ui.layout.MainLayout

/**
 * Adds every client destination to the receiving graph builder in the order written. The name
 * inside each pair of braces is the key the content later reads from backStackEntry.arguments, so
 * renaming it on one side only leaves the key absent and the fallback value used. No navArgument
 * is declared, so every argument is read as a String.
 */
fun NavGraphBuilder.clientRoutes(navController: NavHostController) {
    // The client list takes no path arguments. Its route object is built from its view models and
    // then invoked with (), the form most destinations in this graph use.
    composable(RouteBuilder.clients()) {
        val clientsViewModel = provideClientViewModel()
        val userViewModel = provideUserViewModel()
        // The layout gets the same controller as the screen, and the screen is its trailing
        // content lambda, so the layout and the screen it wraps share one controller.
        MainLayout(navController = navController) {
            ClientsListRoute(
                viewModel = clientsViewModel,
                navController = navController,
                userViewModel = userViewModel
            )()
        }
    }

    // The source segment is read and handed unchanged to ClientLookupRoute. If the key is absent
    // it arrives as an empty string.
    composable(RouteBuilder.lookupClient("{source}")) { backStackEntry ->
        val source = backStackEntry.arguments?.getString("source") ?: ""
        val clientsViewModel = provideClientViewModel()
        MainLayout(navController = navController) {
            ClientLookupRoute(
                viewModel = clientsViewModel,
                navController = navController,
                source = source
            )()
        }
    }

    // Creating a client needs no id, so this route has no placeholders and only the clients view
    // model is supplied.
    composable(RouteBuilder.createClient()) {
        val clientsViewModel = provideClientViewModel()
        MainLayout(navController = navController) {
            AddClientContent(
                viewModel = clientsViewModel,
                navController = navController
            )()
        }
    }

    // The client's work orders are keyed by clientID. A missing value becomes the empty string,
    // not "0", unlike the location, note, user, contact and payment ids further down.
    composable(RouteBuilder.clientWorkOrders("{clientID}")) { backStackEntry ->
        val clientId = backStackEntry.arguments?.getString("clientID") ?: ""
        val workOrderViewModel = provideWorkOrderViewModel()
        val clientsViewModel = provideClientViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController = navController) {
            ClientWorkOrdersContent(
                viewModel = workOrderViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                clientID = clientId,
                userViewModel = userViewModel
            )()
        }
    }

    composable(RouteBuilder.createClientWorkOrder("{clientID}", "{locationID}")) { backStackEntry ->
        val clientID = backStackEntry.arguments?.getString("clientID") ?: ""
        // A missing locationID falls back to the text "0". For example, an entry whose bundle
        // holds clientID "42" and no locationID gives clientID "42" and locationID "0".
        val locationID = backStackEntry.arguments?.getString("locationID") ?: "0"
        val workOrderViewModel = provideWorkOrderViewModel()
        val clientsViewModel = provideClientViewModel()
        val locationsViewModel = provideLocationsViewModel()
        MainLayout(navController = navController) {
            // The new work order form is the only screen here that needs work order, client and
            // location view models together, so all three are built before the layout.
            AddWorkOrderContent(
                workOrderViewModel = workOrderViewModel,
                clientViewModel = clientsViewModel,
                locationsViewModel = locationsViewModel,
                navController = navController,
                clientID = clientID,
                locationID = locationID
            )()
        }
    }

    // Mirrors the work order list, with the quote view model as the screen's main view model.
    composable(RouteBuilder.clientQuotes("{clientID}")) { backStackEntry ->
        val clientId = backStackEntry.arguments?.getString("clientID") ?: ""
        val quoteViewModel = provideQuoteViewModel()
        val clientsViewModel = provideClientViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController = navController) {
            ClientQuotesContent(
                viewModel = quoteViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                clientID = clientId,
                userViewModel = userViewModel
            )()
        }
    }

    composable(RouteBuilder.createClientQuote("{clientID}", "{locationID}")) { backStackEntry ->
        val clientID = backStackEntry.arguments?.getString("clientID") ?: ""
        // As for work orders, an absent location becomes "0" while an absent client becomes "".
        val locationID = backStackEntry.arguments?.getString("locationID") ?: "0"
        val quoteViewModel = provideQuoteViewModel()
        val clientsViewModel = provideClientViewModel()
        val locationsViewModel = provideLocationsViewModel()
        MainLayout(navController = navController) {
            // Receives the same three kinds of view model and the same two ids as
            // AddWorkOrderContent, with quotes in place of work orders.
            AddQuoteContent(
                quoteViewModel = quoteViewModel,
                clientViewModel = clientsViewModel,
                locationsViewModel = locationsViewModel,
                navController = navController,
                clientID = clientID,
                locationID = locationID
            )()
        }
    }

    // The single client page needs only the clients and user view models, plus the id read from
    // the pattern.
    composable(RouteBuilder.clientView("{clientID}")) { backStackEntry ->
        val clientId = backStackEntry.arguments?.getString("clientID") ?: ""
        val clientsViewModel = provideClientViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController = navController) {
            ClientViewContent(
                viewModel = clientsViewModel,
                navController = navController,
                clientID = clientId,
                userViewModel = userViewModel
            )()
        }
    }

    composable(RouteBuilder.clientEdit("{clientID}")) { backStackEntry ->
        val clientId = backStackEntry.arguments?.getString("clientID") ?: ""
        val clientsViewModel = provideClientViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController = navController) {
            // Unlike the other destinations, this route object is rendered by calling its Content
            // member rather than by invoking it, and its id parameter is spelled clientId.
            ClientEditRoute(
                viewModel = clientsViewModel,
                navController = navController,
                clientId = clientId,
                userViewModel = userViewModel
            ).Content()
        }
    }

    // The attachments view model is handed to the screen through the route's viewModel
    // parameter.
    composable(RouteBuilder.clientAttachments("{clientID}")) { backStackEntry ->
        val clientId = backStackEntry.arguments?.getString("clientID") ?: ""
        val clientAttachmentsViewModel = provideClientAttachmentsViewModel()
        // Besides the attachments view model, the clients and user view models are passed, as on
        // the other per-client list screens.
        val clientsViewModel = provideClientViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController = navController) {
            ClientAttachmentsRoute(
                viewModel = clientAttachmentsViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                clientID = clientId,
                userViewModel = userViewModel
            )()
        }
    }

    // The per-client location list takes the locations view model as its main view model.
    composable(RouteBuilder.clientLocations("{clientID}")) { backStackEntry ->
        val clientId = backStackEntry.arguments?.getString("clientID") ?: ""
        val locationsViewModel = provideLocationsViewModel()
        val clientsViewModel = provideClientViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController = navController) {
            ClientLocationsRoute(
                viewModel = locationsViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                clientID = clientId,
                userViewModel = userViewModel
            )()
        }
    }

    // Two placeholders, clientID and source, are read by name, so the order of the reads has no
    // effect. Each falls back to "" when absent.
    composable(RouteBuilder.lookupLocations("{clientID}", "{source}")) { backStackEntry ->
        val source = backStackEntry.arguments?.getString("source") ?: ""
        val clientId = backStackEntry.arguments?.getString("clientID") ?: ""
        val locationsViewModel = provideLocationsViewModel()
        val clientsViewModel = provideClientViewModel()
        MainLayout(navController = navController) {
            LookupLocationsRoute(
                viewModel = locationsViewModel,
                clientViewModel = clientsViewModel,
                navController = navController,
                clientID = clientId,
                source = source
            )()
        }
    }

    // Adding a location is keyed only by the owning clientID. No location id exists yet, so none
    // is read.
    composable(RouteBuilder.createClientLocation("{clientID}")) { backStackEntry ->
        val clientId = backStackEntry.arguments?.getString("clientID") ?: ""
        val locationsViewModel = provideLocationsViewModel()
        val clientsViewModel = provideClientViewModel()
        MainLayout(navController = navController) {
            AddClientLocationRoute(
                viewModel = locationsViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                clientID = clientId
            )()
        }
    }

    // Editing a location is keyed by locationID alone. The screen receives no client id from this
    // pattern, and an absent id becomes "0".
    composable(RouteBuilder.editClientLocation("{locationID}")) { backStackEntry ->
        val locationId = backStackEntry.arguments?.getString("locationID") ?: "0"
        val locationsViewModel = provideLocationsViewModel()
        val clientsViewModel = provideClientViewModel()
        MainLayout(navController = navController) {
            EditClientLocationRoute(
                viewModel = locationsViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                locationID = locationId
            )()
        }
    }

    // The notes list follows the same shape as the other per-client lists: a feature view model,
    // then the clients and user view models.
    composable(RouteBuilder.clientNotes("{clientID}")) { backStackEntry ->
        val clientId = backStackEntry.arguments?.getString("clientID") ?: ""
        val clientNoteViewModel = provideClientNoteViewModel()
        val clientsViewModel = provideClientViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController = navController) {
            ClientNotesRoute(
                viewModel = clientNoteViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                clientID = clientId,
                userViewModel = userViewModel
            )()
        }
    }

    // The new note is tied to the client through clientID. The user view model is not supplied
    // here, unlike on the list.
    composable(RouteBuilder.createClientNote("{clientID}")) { backStackEntry ->
        val clientID = backStackEntry.arguments?.getString("clientID") ?: ""
        val clientNoteViewModel = provideClientNoteViewModel()
        val clientsViewModel = provideClientViewModel()
        MainLayout(navController = navController) {
            AddClientNoteRoute(
                viewModel = clientNoteViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                clientID = clientID
            )()
        }
    }

    // Editing a note is keyed only by noteID, with "0" when the key is absent. The clients view
    // model is still supplied alongside the note view model.
    composable(RouteBuilder.editClientNote("{noteID}")) { backStackEntry ->
        val noteID = backStackEntry.arguments?.getString("noteID") ?: "0"
        val clientNoteViewModel = provideClientNoteViewModel()
        val clientsViewModel = provideClientViewModel()
        MainLayout(navController = navController) {
            EditClientNoteRoute(
                viewModel = clientNoteViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                noteID = noteID
            )()
        }
    }

    // The per-client user list gets the client-user view model as its main view model.
    composable(RouteBuilder.clientUsers("{clientID}")) { backStackEntry ->
        val clientId = backStackEntry.arguments?.getString("clientID") ?: ""
        val clientUsersViewModel = provideClientUserViewModel()
        val clientsViewModel = provideClientViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController = navController) {
            ClientUsersRoute(
                viewModel = clientUsersViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                clientID = clientId,
                userViewModel = userViewModel
            )()
        }
    }

    // Editing a client user carries both ids in its pattern. An absent userID becomes "0" but an
    // absent clientID becomes "", following the same split used elsewhere between the client key
    // and the item keys.
    composable(RouteBuilder.editClientUser("{userID}", "{clientID}")) { backStackEntry ->
        val userID = backStackEntry.arguments?.getString("userID") ?: "0"
        val clientID = backStackEntry.arguments?.getString("clientID") ?: ""
        val clientUsersViewModel = provideClientUserViewModel()
        val clientsViewModel = provideClientViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController = navController) {
            // This is the only edit screen here that also receives the user view model and the
            // client id.
            EditClientUserRoute(
                viewModel = clientUsersViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                userID = userID,
                clientID = clientID,
                userViewModel = userViewModel
            )()
        }
    }

    // The contacts list is built from the contacts view model together with the clients and user
    // view models.
    composable(RouteBuilder.clientContacts("{clientID}")) { backStackEntry ->
        val clientId = backStackEntry.arguments?.getString("clientID") ?: ""
        val contactsViewModel = provideContactsViewModel()
        val clientsViewModel = provideClientViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController = navController) {
            ClientContactsContent(
                viewModel = contactsViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                clientID = clientId,
                userViewModel = userViewModel
            )()
        }
    }

    // Editing a contact is keyed by contactID alone, "0" when absent, so any client context has to
    // come from the view models rather than from the route.
    composable(RouteBuilder.editClientContact("{contactID}")) { backStackEntry ->
        val contactID = backStackEntry.arguments?.getString("contactID") ?: "0"
        val contactsViewModel = provideContactsViewModel()
        val clientsViewModel = provideClientViewModel()
        MainLayout(navController = navController) {
            EditClientContactContent(
                viewModel = contactsViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                contactID = contactID
            )()
        }
    }

    // A new contact of the client; the contacts page and the client view's Contact button lead
    // here. RouteBuilder has no builder for it, so the pattern is written out as they write it.
    composable("createContact/{clientID}") { backStackEntry ->
        val clientID = backStackEntry.arguments?.getString("clientID") ?: ""
        val contactsViewModel = provideContactsViewModel()
        MainLayout(navController = navController) {
            // AddClientContact is a composable function called directly, not a route object that
            // is invoked. It receives only the controller, the client id and the contacts view
            // model.
            AddClientContact(navController = navController, clientID = clientID, viewModel = contactsViewModel)
        }
    }

    // The phones list passes the phone view model as the main view model, alongside the clients
    // and user view models.
    composable(RouteBuilder.clientPhones("{clientID}")) { backStackEntry ->
        val clientId = backStackEntry.arguments?.getString("clientID") ?: ""
        val clientPhonesViewModel = provideClientPhonesViewModel()
        val clientsViewModel = provideClientViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController = navController) {
            ClientPhonesContent(
                viewModel = clientPhonesViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                clientID = clientId,
                userViewModel = userViewModel
            )()
        }
    }

    // The payments list passes the payments view model as the main view model, alongside the
    // clients and user view models.
    composable(RouteBuilder.clientPayments("{clientID}")) { backStackEntry ->
        val clientId = backStackEntry.arguments?.getString("clientID") ?: ""
        val paymentsViewModel = providePaymentsViewModel()
        val clientsViewModel = provideClientViewModel()
        val userViewModel = provideUserViewModel()
        MainLayout(navController = navController) {
            ClientPaymentsContent(
                viewModel = paymentsViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                clientID = clientId,
                userViewModel = userViewModel
            )()
        }
    }

    composable(RouteBuilder.createClientPayment("{clientID}")) { backStackEntry ->
        val clientID = backStackEntry.arguments?.getString("clientID") ?: ""
        val paymentsViewModel = providePaymentsViewModel()
        // The new payment screen takes the work order view model as its second view model instead
        // of the clients view model the other create screens receive.
        val workOrderViewModel = provideWorkOrderViewModel()
        MainLayout(navController = navController) {
            AddPaymentContent(
                viewModel = paymentsViewModel,
                workOrderViewModel = workOrderViewModel,
                navController = navController,
                clientID = clientID
            )()
        }
    }

    // Editing a payment is keyed by paymentID alone, falling back to "0", and pairs the payments
    // view model with the clients view model as the other edit screens do.
    composable(RouteBuilder.editClientPayment("{paymentID}")) { backStackEntry ->
        val paymentID = backStackEntry.arguments?.getString("paymentID") ?: "0"
        val paymentsViewModel = providePaymentsViewModel()
        val clientsViewModel = provideClientViewModel()
        MainLayout(navController = navController) {
            EditClientPaymentContent(
                viewModel = paymentsViewModel,
                clientsViewModel = clientsViewModel,
                navController = navController,
                paymentID = paymentID
            )()
        }
    }
}
