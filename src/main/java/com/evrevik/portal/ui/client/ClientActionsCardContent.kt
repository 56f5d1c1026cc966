/*
 * Lays out a client's action buttons in a column spaced 12 dp apart, and most of them navigate to
 * a route for that client built from its id. Each click handler is wrapped in remember, so the
 * same lambda is reused across recompositions until its keys change. The access level adds Payment
 * and Delete buttons, and the client type chooses between Contact and Phone. Delete does not
 * navigate; it writes two states that the caller owns and observes to show a confirmation dialog.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.evrevik.portal.R
import com.evrevik.portal.models.ClientsModel
import com.evrevik.portal.navigation.RouteBuilder

/**
 * Renders the client action buttons into an enclosing card. Buttons are keyed on the client id and
 * the access level and client type strings passed in.
 */
@Composable
internal fun ClientActionsCardContent(
    navController: NavController,
    clientID: String,
    clientType: String,
    accessLevel: String,
    clientsResponse: State<ClientsModel?>,
    clientToDelete: MutableState<ClientsModel?>,
    showDeleteDialog: MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        OverlayActionButton(
            "Work Order",
            R.drawable.fal_clipboard_list,
            remember(navController, clientID) {
                { navController.navigate(RouteBuilder.createClientWorkOrder(clientID, "0")) }
            }
        )
        OverlayActionButton(
            "Quote",
            R.drawable.fal_clipboard,
            remember(navController, clientID) {
                { navController.navigate(RouteBuilder.createClientQuote(clientID, "0")) }
            }
        )
        ActionButton(
            "Attachments",
            R.drawable.fal_paperclip,
            remember(navController, clientID) {
                { navController.navigate(RouteBuilder.clientAttachments(clientID)) }
            }
        )
        OverlayActionButton(
            "Location",
            R.drawable.fal_store,
            remember(navController, clientID) {
                { navController.navigate(RouteBuilder.createClientLocation(clientID)) }
            }
        )
        OverlayActionButton(
            "Note",
            R.drawable.fal_note_sticky,
            remember(navController, clientID) {
                { navController.navigate(RouteBuilder.createClientNote(clientID)) }
            }
        )
        // This is an exact, case-sensitive string match, so any other value, including "admin",
        // hides the button.
        if (accessLevel == "Admin") {
            OverlayActionButton(
                "Payment",
                R.drawable.fal_money_bill,
                remember(navController, clientID) {
                    { navController.navigate(RouteBuilder.createClientPayment(clientID)) }
                }
            )
        }
        // Business clients get a contact entry, others a phone entry
        if (clientType == "Business") {
            // The route is formed inline, so an id of "42" navigates to "createContact/42".
            OverlayActionButton(
                "Contact",
                R.drawable.fal_address_book,
                remember(navController, clientID) {
                    { navController.navigate("createContact/$clientID") }
                }
            )
        } else {
            // Any type other than exactly "Business" lands here, including an empty string.
            OverlayActionButton(
                "Phone",
                R.drawable.fal_phone,
                remember(navController, clientID) {
                    { navController.navigate(RouteBuilder.clientPhones(clientID)) }
                }
            )
        }
        // This uses the same payment route as the Admin-only button but shows for every access
        // level, so admins see two buttons that reach one screen.
        OverlayActionButton(
            "Make a Payment",
            R.drawable.fal_money_bill_1_wave,
            remember(navController, clientID) {
                { navController.navigate(RouteBuilder.createClientPayment(clientID)) }
            }
        )
        ActionButton(
            "Edit",
            R.drawable.fal_user_pen,
            remember(navController, clientID) {
                { navController.navigate(RouteBuilder.clientEdit(clientID)) }
            }
        )
        if (accessLevel == "Admin") {
            ActionButton(
                "Delete",
                R.drawable.fal_user_minus,
                remember(clientsResponse) {
                    {
                        clientToDelete.value = clientsResponse.value
                        // The target is stored before the flag is raised, so the dialog already
                        // finds the client set when the flag turns it on.
                        showDeleteDialog.value = true
                    }
                }
            )
        }
    }
}
